package game.lib.core;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * An image made of frames, loaded from the base path (setBasePath) and drawn in the colours of
 * the shared palette (loadFile). The art is placeholder: each frame is a flat-coloured rectangle.
 *
 * Image file (.dat), big-endian: short frameCount, then per frame short width, short height and
 * one unsigned byte, the frame's palette index.
 * Palette file (.plte): one unsigned byte n, then n entries of three bytes red, green, blue.
 */
public class ResourceLoader {
    private static String basePath = "/";
    private static String paletteFile;
    /**
     * One white entry until loadFile runs, so frames of images loaded before it come out white.
     */
    private static int[] palette = new int[] {0xFFFFFF};

    private short[] widths;
    private short[] heights;
    private int[] colors;

    public static void setBasePath(String path) {
        basePath = path;
    }

    public static void loadFile(String name) throws IOException {
        paletteFile = name;
        DataInputStream in = open(name);
        // One unsigned byte, so a palette holds 0 to 255 colours.
        int n = in.readUnsignedByte();
        palette = new int[n];
        for (int i = 0; i < n; i++) {
            // Packs the three bytes as 0xRRGGBB: 0x12, 0x34, 0x56 give 0x123456.
            palette[i] = (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8)
                    | in.readUnsignedByte();
        }
        in.close();
    }

    public static ResourceLoader load(String name) throws IOException {
        if (palette == null) {
            // After release the palette is read again from the name given to the last loadFile.
            loadFile(paletteFile);
        }
        DataInputStream in = open(name);
        ResourceLoader img = new ResourceLoader();
        int n = in.readShort();
        img.widths = new short[n];
        img.heights = new short[n];
        img.colors = new int[n];
        for (int i = 0; i < n; i++) {
            img.widths[i] = in.readShort();
            img.heights[i] = in.readShort();
            // Indices wrap round the palette: index 7 with 5 colours gives colour 2.
            img.colors[i] = palette[in.readUnsignedByte() % palette.length];
        }
        in.close();
        return img;
    }

    private static DataInputStream open(String name) throws IOException {
        InputStream is = ResourceLoader.class.getResourceAsStream(basePath + name);
        if (is == null) {
            throw new IOException("missing resource " + basePath + name);
        }
        return new DataInputStream(is);
    }

    /**
     * Releases the shared palette; images already loaded keep their colours and the next load
     * reads the palette again (SpriteAnimation calls this for each sprite it lets go of).
     */
    public static void release() {
        palette = null;
    }

    /**
     * Moves pos from the anchor point to the top-left of something size long: center and end are
     * the anchor's bits for the middle and the far side (HCENTER/RIGHT or VCENTER/BOTTOM).
     */
    static int align(int pos, int size, int anchor, int center, int end) {
        if ((anchor & center) != 0) {
            // HCENTER with pos 100 and size 30 gives a left edge of 85; the centre bit wins when
            // both bits are set.
            return pos - size / 2;
        }
        // With neither bit set, pos already is the top-left.
        return (anchor & end) != 0 ? pos - size : pos;
    }

    /** Draws one frame; a frame index outside the image draws nothing. */
    public void drawFrame(Graphics g, int frame, int x, int y, int anchor) {
        if (frame < 0 || frame >= widths.length) {
            return;
        }
        int w = widths[frame];
        int h = heights[frame];
        x = align(x, w, anchor, Graphics.HCENTER, Graphics.RIGHT);
        y = align(y, h, anchor, Graphics.VCENTER, Graphics.BOTTOM);
        // The caller's colour is put back, so text drawn after a frame keeps its colour.
        int old = g.getColor();
        g.setColor(colors[frame]);
        g.fillRect(x, y, w, h);
        g.setColor(old);
    }
}
