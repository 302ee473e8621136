import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import game.lib.core.ColorTable;
import game.lib.core.ResourceLoader;
import game.lib.core.SaveStore;
import game.lib.core.ScreenGraphics;
import game.lib.core.TileLayer;

/**
 * The rules the title and menus rest on: text paging, string tables, the record store and numbers
 * drawn from digit frames. The game only waits at its sound prompt meanwhile (it gives the
 * emulator the record store and images need), so no font is set: a char is 12 pixels wide and
 * a text box line 15 high.
 */
public class CoreRulesTest {
    @BeforeClass
    public static void emulator() throws Exception {
        // Loader state 0 gives the plain title. Later calls in this JVM return at once, so every
        // test here shares one game waiting at its sound prompt.
        Harness.start(0);
    }

    /**
     * Each short is cast to one char, so entries are read as stored UTF-16 code units.
     */
    static String text(short[] c) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < c.length; i++) {
            sb.append((char) c[i]);
        }
        return sb.toString();
    }

    @Test
    public void textIsLaidOutInLinesAndPages() {
        TileLayer box = new TileLayer();
        // two chars a line, two lines a page: "ab" "cd" | "" "ef" | "gh" "i"
        box.setText(TileLayer.toChars("abcd#r#refghi"), 24, 30, false, 0);
        assertEquals(3, box.pageCount());
        // Scrolling up from page 1 stays on page 1, and three scrolls down from there stop at page
        // 3. Neither end wraps.
        box.scrollUp();
        assertEquals(1, box.currentPage());
        box.scrollDown();
        box.scrollDown();
        box.scrollDown();
        assertEquals(3, box.currentPage());
        box.scrollUp();
        assertEquals(2, box.currentPage());
        box.clear();
        assertTrue(box.isEmpty());
        // An emptied box still counts one page, never zero.
        assertEquals(1, box.pageCount());

        ColorTable pager = new ColorTable();
        // isOpen reads true only while no text is shown: showText clears it and hide sets it
        // again.
        assertTrue(pager.isOpen());
        pager.showText("abcde#rf", 24, 15, false, 0); // "ab" "cd" "e" "f", a line a page
        assertFalse(pager.isOpen());
        assertEquals(4, pager.getPageCount());
        assertEquals(1, pager.getCurrentPage());
        pager.hide();
        assertTrue(pager.isOpen());
    }

    @Test
    public void stringTablesLoadOneEntryALine() {
        short[][] menu = TileLayer.loadStrings("/string/menu.str");
        // The table keeps every line as an entry, down to the one-char last line.
        assertEquals(24, menu.length);
        assertEquals("/", text(menu[23]));
        short[][] help = TileLayer.loadStrings("/string/help.str");
        assertEquals(1, help.length);
        assertTrue(text(help[0]).indexOf("#r") > 0);
        // A CR LF pair ends one entry, and an empty line between two others stays an empty entry.
        short[][] crlf = TileLayer.loadStrings("/crlf.str");
        assertEquals(3, crlf.length);
        assertEquals("one", text(crlf[0]));
        assertEquals("", text(crlf[1]));
        assertEquals("two", text(crlf[2]));
        // A missing resource gives an empty table rather than an exception.
        assertEquals(0, TileLayer.loadStrings("/none.str").length);

        GameLoader.loadStrings("/about.dat"); // little-endian count and lengths
        assertEquals(1, GameLoader.dataStrings.length);
        assertTrue(GameLoader.dataStrings[0].startsWith("\u5173\u4e8e\u672c\u6e38\u620f#r"));
    }

    @Test
    public void recordStoreRoundTrip() throws Exception {
        assertFalse(SaveStore.exists("T"));
        // With no store of that name, open answers false instead of creating one.
        assertFalse(SaveStore.open("T"));
        SaveStore.create("T", 8);
        SaveStore.writeByte(-3);
        SaveStore.writeInt(123456789);
        SaveStore.close();
        assertTrue(SaveStore.exists("T"));
        assertTrue(SaveStore.open("T"));
        assertEquals(-3, SaveStore.readByte());
        assertEquals(123456789, SaveStore.readInt());
        // A read past the record's end yields 0 instead of failing.
        assertEquals(0, SaveStore.readInt()); // past the end of the record
        SaveStore.close();

        SaveStore.create("T", 8); // a second save replaces the first
        SaveStore.writeByte(7);
        SaveStore.close();
        assertTrue(SaveStore.open("T"));
        assertEquals(7, SaveStore.readByte());
        SaveStore.close();
        RecordStore rs = RecordStore.openRecordStore("T", false);
        // The store holds a single record, so a new save overwrites the old one rather than
        // appending to it.
        assertEquals(1, rs.getNumRecords());
        rs.closeRecordStore();
    }

    @Test
    public void numbersAreDrawnDigitByDigit() throws Exception {
        ResourceLoader.setBasePath("/da/");
        ResourceLoader.loadFile("pt.plte");
        ResourceLoader small = ResourceLoader.load("number3.dat"); // 6x9, digit d in entry 5 + d
        ResourceLoader.release(); // as a released sprite does: later loads keep their colours
        ResourceLoader big = ResourceLoader.load("number0.dat"); // 19x22, digits also at 10..19
        Image img = Image.createImage(80, 40);
        ScreenGraphics g = new ScreenGraphics();
        g.setTarget(img.getGraphics(), 80, 40);
        g.clear(0, 0, 0);
        // Three 6-wide digits make 18 pixels, centred on x 30 they cover 21 to 38. The samples at
        // 24, 30 and 36 each fall in one digit; those at 18 and 42 fall outside.
        g.drawNumber(907, small, 0, 6, 9, 30, 10, Graphics.HCENTER | Graphics.VCENTER);
        assertArrayEquals(new int[] {0, 0x402060, 0xC03030, 0xA0A0A0, 0}, row(img, 18, 10, 5, 6));
        // The right and bottom anchor puts the number's edge at x 80 and y 40, so row 35 lies
        // inside the 9-pixel-high digits.
        g.drawNumber(-42, small, 0, 6, 9, 80, 40, Graphics.RIGHT | Graphics.BOTTOM);
        assertArrayEquals(new int[] {0, 0x40C0C0, 0x3050C0}, row(img, 62, 35, 3, 6));
        // Base entry 10 draws digit 3 from entry 13 at the top-left corner. Its 19 columns run
        // from 0 to 18, so x 10 is inside and x 29 is outside.
        g.drawNumber(3, big, 10, 19, 22, 0, 0, 0);
        assertArrayEquals(new int[] {0xE0C040, 0}, row(img, 10, 18, 2, 19));
    }

    /** The colours of n pixels of one row, every step pixels from x. */
    static int[] row(Image img, int x, int y, int n, int step) {
        int[] px = new int[n];
        for (int i = 0; i < n; i++) {
            // One pixel is read per call, so each sample lands exactly at x + i * step.
            int[] one = new int[1];
            img.getRGB(one, 0, 1, x + i * step, y, 1, 1);
            // getRGB returns ARGB, and the alpha byte is masked off so the values compare as plain
            // RGB.
            px[i] = one[0] & 0xFFFFFF;
        }
        return px;
    }
}
