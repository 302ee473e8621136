package game.lib.core;

import java.util.Vector;

/**
 * A pager for a String: showText lays the text out in lines that fit a width and in pages that
 * fit a height, draw shows the current page. "#r" and '\n' start a new line. The static apply
 * gives a font its colour palette and makes it the font the pager measures with.
 */
public class ColorTable {
    private static FontRenderer font;

    private Vector lines;
    private int linesPerPage = 1;
    private int page;

    public static void apply(FontRenderer f, int[] palette) {
        if (f != null) {
            f.palette = palette;
            font = f;
        }
    }

    public void showText(String text, int w, int h, boolean flag, int n) {
        lines = wrap(text, w);
        // At least one line per page, so a height smaller than a line still shows text; h 40 with
        // line height 15 gives 2.
        linesPerPage = Math.max(1, h / lineHeight());
        page = 0;
    }

    /** Splits text at "#r" and '\n' and wraps each part to the width w. */
    static Vector wrap(String text, int w) {
        Vector out = new Vector();
        StringBuffer line = new StringBuffer();
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A '#' that is the last character has no 'r' after it and stays as text.
            boolean br = c == '\n' || (c == '#' && i + 1 < text.length() && text.charAt(i + 1) == 'r');
            int cw = br ? 0 : charWidth(c);
            // A break ends even an empty line, so "\n\n" leaves an empty line between; a width
            // overflow ends only a non-empty line, so a character wider than w sits on a line of
            // its own.
            if (br || (width + cw > w && line.length() > 0)) {
                out.addElement(line.toString());
                line.setLength(0);
                width = 0;
                if (br) {
                    if (c == '#') {
                        // Skips the 'r' of "#r".
                        i++;
                    }
                    continue;
                }
            }
            line.append(c);
            width += cw;
        }
        // A trailing break adds no empty last line; empty text gives no lines at all.
        if (line.length() > 0) {
            out.addElement(line.toString());
        }
        return out;
    }

    static int charWidth(char c) {
        return font == null ? 12 : font.charWidth(c);
    }

    static int lineHeight() {
        return font == null ? 15 : font.height + 2;
    }

    public void draw(ScreenGraphics g, int x, int y) {
        if (lines == null) {
            return;
        }
        int first = page * linesPerPage;
        for (int i = first; i < first + linesPerPage && i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x, y + (i - first) * lineHeight(), 0);
        }
    }

    public int getPageCount() {
        // Rounds up: 7 lines at 3 per page give 3 pages; with no text the count is 0.
        return lines == null ? 0 : (lines.size() + linesPerPage - 1) / linesPerPage;
    }

    /** The page shown, counted from 1. */
    public int getCurrentPage() {
        return page + 1;
    }

    public void hide() {
        lines = null;
        page = 0;
    }

    /** True while the pager holds no laid-out text (it is open to take new text). */
    public boolean isOpen() {
        return lines == null;
    }
}
