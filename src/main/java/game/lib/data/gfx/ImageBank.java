package game.lib.data.gfx;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import game.lib.core.ResourceLoader;
import game.lib.core.ScreenGraphics;

/**
 * The UI atlas (an image of frames) and the panels built from it.
 *
 * Panel file (/UI.bin), big-endian: short panelCount, then per panel a byte partCount and per
 * part short frame, short dx, short dy (the frame drawn at the panel's point plus dx, dy).
 */
public class ImageBank {
    private ResourceLoader atlas;
    private short[][] parts;

    public void load(String image, String panels) throws IOException {
        // The atlas takes ResourceLoader's base path and palette; the panel file is looked up in
        // this class's package unless it starts with '/'.
        atlas = ResourceLoader.load(image);
        InputStream is = getClass().getResourceAsStream(panels);
        if (is == null) {
            throw new IOException("missing resource " + panels);
        }
        DataInputStream in = new DataInputStream(is);
        parts = new short[in.readShort()][];
        for (int i = 0; i < parts.length; i++) {
            // Read as a signed byte, so a panel holds 0 to 127 parts.
            int n = in.readByte();
            // Three shorts per part: 2 parts store frame, dx, dy twice, 6 shorts.
            parts[i] = new short[n * 3];
            for (int j = 0; j < parts[i].length; j++) {
                parts[i][j] = in.readShort();
            }
        }
        in.close();
    }

    /** Draws a panel at x, y from the given image, or from the atlas when image is null. */
    public void paint(ScreenGraphics g, int panel, ResourceLoader image, int x, int y) {
        if (parts == null || panel < 0 || panel >= parts.length) {
            return;
        }
        // A null atlas draws nothing, since drawFrame skips a null image.
        ResourceLoader src = image == null ? atlas : image;
        short[] p = parts[panel];
        for (int i = 0; i < p.length; i += 3) {
            // Parts are drawn in file order, so later parts cover earlier ones.
            g.drawFrame(src, p[i], x + p[i + 1], y + p[i + 2], 0);
        }
    }

    public ResourceLoader getImage() {
        return atlas;
    }
}
