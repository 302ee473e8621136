package game.lib.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * String tables and the text box.
 *
 * A string table (.str) is UTF-8 text with one entry per line; loadStrings gives each entry as
 * its chars. In an entry "#r" starts a new line of the text box.
 *
 * The text box lays a text out in lines of a width and pages of a height (setText), draws the
 * current page (paint) or all lines scrolling upwards through a window (paintScroll), and pages
 * with scrollUp and scrollDown.
 */
public class TileLayer {
    private static int[] palette;
    /**
     * Defaults until init; charH also sets the line step in setText.
     */
    private static int charW = 15;
    private static int charH = 15;

    private Vector lines;
    private int linesPerPage = 1;
    private int page;
    /**
     * Matches the default charH until setText sets it.
     */
    private int lineStep = 15;
    private int scrollOffset;

    public static void init(int[] colors, int w, int h) {
        palette = colors;
        charW = w;
        charH = h;
    }

    /** Loads a string table; a missing file gives an empty table. */
    public static short[][] loadStrings(String path) {
        Vector entries = readLines(path);
        short[][] table = new short[entries.size()][];
        for (int i = 0; i < table.length; i++) {
            // Chars above 0x7FFF become negative shorts, but toString casts them back unchanged.
            table[i] = toChars((String) entries.elementAt(i));
        }
        return table;
    }

    /** The lines of a UTF-8 text resource (without their line ends); none when it is missing. */
    public static Vector readLines(String path) {
        Vector lines = new Vector();
        try {
            // A missing resource gives null here; the failure is caught below and the table stays
            // empty.
            InputStream in = TileLayer.class.getResourceAsStream(path);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[512];
            int n;
            // read gives -1 at the end, so any count that is not positive stops the loop.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            // Decoded once after all bytes are in, so a multi-byte UTF-8 character split between
            // two 512-byte reads still decodes whole.
            String text = new String(buf.toByteArray(), "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String line = text.substring(start, end);
                // The '\r' of a CRLF line end is dropped.
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                lines.addElement(line);
                // A final '\n' adds no empty last entry; an empty line in the middle is kept.
                start = end + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    public static short[] toChars(String s) {
        short[] c = new short[s.length()];
        for (int i = 0; i < c.length; i++) {
            c[i] = (short) s.charAt(i);
        }
        return c;
    }

    static String toString(short[] text) {
        StringBuffer sb = new StringBuffer(text.length);
        for (int i = 0; i < text.length; i++) {
            sb.append((char) text[i]);
        }
        return sb.toString();
    }

    public static void drawText(ScreenGraphics g, short[] text, int x, int y, int anchor) {
        if (text != null) {
            g.drawString(toString(text), x, y, anchor);
        }
    }

    /** Draws a number, padded with zeros to digits places when pad is set. */
    public static void drawValue(ScreenGraphics g, int value, int x, int y, int digits, boolean pad) {
        String s = String.valueOf(value);
        while (pad && s.length() < digits) {
            // Only pads, never cuts: 7 with 3 digits draws 007, 1234 stays 1234.
            s = "0" + s;
        }
        g.drawString(s, x, y, 0);
    }

    /**
     * Lays text out in lines w pixels wide and pages h pixels high, lineGap pixels more (or, when
     * negative, fewer) between lines than the character height. The text is drawn in the colour
     * the screen has set; scroll is not used.
     */
    public void setText(short[] text, int w, int h, boolean scroll, int lineGap) {
        // Wrapping measures with ColorTable's font, not charW.
        lines = ColorTable.wrap(toString(text), w);
        // charH 15 with lineGap -3 gives a 12-pixel step.
        lineStep = charH + lineGap;
        // At least one line per page, even when h is below one line step.
        linesPerPage = Math.max(1, h / lineStep);
        page = 0;
        scrollOffset = 0;
    }

    public void clear() {
        lines = null;
        page = 0;
        scrollOffset = 0;
    }

    public boolean isEmpty() {
        return lines == null;
    }

    public void paint(ScreenGraphics g, int x, int y) {
        if (lines == null) {
            return;
        }
        int first = page * linesPerPage;
        for (int i = first; i < first + linesPerPage && i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x, y + (i - first) * lineStep, 0);
        }
    }

    /**
     * Draws every line moving up one pixel a frame through a window h pixels high; with loop the
     * text starts again from the bottom once it has passed. color is an index into the palette
     * given to init, or -1 to draw in the current colour.
     */
    public void paintScroll(ScreenGraphics g, int x, int y, int color, int h, boolean loop) {
        if (lines == null) {
            return;
        }
        if (color >= 0 && palette != null && color < palette.length) {
            g.setRGB(palette[color]);
        }
        int total = lines.size() * lineStep;
        if (total > h) {
            // Text that fits the window does not move.
            scrollOffset++;
            if (scrollOffset > total && loop) {
                // The drawn offset stays 0 while this counts up from -h, so the text rests at its
                // start for h frames before moving again; without loop it keeps rising and the
                // window empties.
                scrollOffset = -h;
            }
        }
        // The clip runs from x to the surface's right edge and is h high.
        g.setClip(x, y, g.getWidth() - x, h);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x, y + i * lineStep - Math.max(0, scrollOffset), 0);
        }
        // The full-surface clip is set back, so a clip the caller set before is lost.
        g.setClip(0, 0, g.getWidth(), g.getHeight());
    }

    public void scrollUp() {
        if (page > 0) {
            page--;
        }
    }

    public void scrollDown() {
        // Stops at the last page.
        if (page + 1 < pageCount()) {
            page++;
        }
    }

    /** The page shown, counted from 1. */
    public int currentPage() {
        return page + 1;
    }

    public int pageCount() {
        // At least 1 even with no text, unlike ColorTable.getPageCount, which gives 0.
        return lines == null ? 1 : Math.max(1, (lines.size() + linesPerPage - 1) / linesPerPage);
    }

    public int charWidth() {
        return charW;
    }

    public int lineHeight() {
        return charH;
    }
}
