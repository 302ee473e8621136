package game.lib.core;

import javax.microedition.lcdui.Graphics;

/**
 * The frame's drawing surface: wraps the lcdui Graphics handed to paint, with colour helpers and
 * the drawing of ResourceLoader images (whole images, single frames and numbers made of digit
 * frames).
 */
public class ScreenGraphics {
    private Graphics g;
    private int width;
    private int height;
    private FontRenderer font;

    public void setTarget(Graphics graphics, int w, int h) {
        g = graphics;
        width = w;
        height = h;
        // The clip starts each frame as the whole surface.
        g.setClip(0, 0, w, h);
    }

    public void setFont(FontRenderer f) {
        font = f;
        if (f != null) {
            // A null f leaves the Graphics with the font it had.
            g.setFont(f.font);
        }
    }

    public Graphics getGraphics() {
        return g;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setRGB(int rgb) {
        g.setColor(rgb);
    }

    public void setColor(int r, int gr, int b) {
        g.setColor(r, gr, b);
    }

    /** Fills the whole surface with one colour. */
    public void clear(int r, int gr, int b) {
        // The clip is widened first so a clip left by setLimit or setClip cannot leave edges
        // uncleared.
        g.setClip(0, 0, width, height);
        g.setColor(r, gr, b);
        g.fillRect(0, 0, width, height);
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public void drawString(String s, int x, int y, int anchor) {
        g.drawString(s, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    public void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    /** Limits drawing to the surface inset by n pixels on every side (0: the whole surface). */
    public void setLimit(int n) {
        // setLimit(10) on a 240 by 320 surface clips to 220 by 300 starting at 10, 10.
        g.setClip(n, n, width - 2 * n, height - 2 * n);
    }

    public void drawImage(ResourceLoader img, int x, int y, int anchor) {
        // An image's first frame stands for the whole image.
        drawFrame(img, 0, x, y, anchor);
    }

    public void drawFrame(ResourceLoader img, int frame, int x, int y, int anchor) {
        if (img != null) {
            img.drawFrame(g, frame, x, y, anchor);
        }
    }

    /**
     * Draws value with one frame per digit: digit d is frame firstFrame + d, each digitW wide and
     * digitH high. The anchor places the whole number (LEFT, HCENTER or RIGHT; TOP, VCENTER or
     * BOTTOM; 0 is TOP|LEFT).
     */
    public void drawNumber(int value, ResourceLoader img, int firstFrame, int digitW, int digitH,
            int x, int y, int anchor) {
        // Only the magnitude is drawn: -42 draws as 42.
        String digits = String.valueOf(Math.abs(value));
        int w = digits.length() * digitW;
        // The anchor places the whole block: three 8-pixel digits anchored RIGHT at x 100 start at
        // 76.
        x = ResourceLoader.align(x, w, anchor, Graphics.HCENTER, Graphics.RIGHT);
        y = ResourceLoader.align(y, digitH, anchor, Graphics.VCENTER, Graphics.BOTTOM);
        for (int i = 0; i < digits.length(); i++) {
            // Digits go TOP|LEFT since the block is already aligned; '7' with firstFrame 10 draws
            // frame 17.
            drawFrame(img, firstFrame + digits.charAt(i) - '0', x + i * digitW, y, 0);
        }
    }
}
