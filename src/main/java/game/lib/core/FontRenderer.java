package game.lib.core;

import javax.microedition.lcdui.Font;

/** A system font with its colour palette (set by ColorTable.apply). */
public class FontRenderer {
    public Font font;
    public int height;
    public boolean antiAlias;
    public int[] palette;

    public FontRenderer(Font f) {
        font = f;
        // Read once here; ColorTable adds 2 to it for its line height.
        height = f.getHeight();
    }

    public int charWidth(char c) {
        return font.charWidth(c);
    }
}
