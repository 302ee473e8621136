import javax.microedition.lcdui.Graphics;

import game.lib.core.ScreenGraphics;

/**
 * The loading ring of ScreenHelper.paintProgress: eight short arcs on an ellipse around the
 * centre of a box, in a palette of greys that fades from white at the leading arc.
 */
public class LoadingRing {
    /**
     * Draws the ring centred in the box x1, y1 - x2, y2 with radii r1 (across) and r2 (down); the
     * leading arc starts at start + angle degrees and the others trail it 45 degrees apart.
     */
    static void drawRing(ScreenGraphics g, int x1, int y1, int x2, int y2, int angle, int start,
            int r1, int r2) {
        // Arcs are drawn straight on the lcdui Graphics; only the colour goes through
        // ScreenGraphics.
        Graphics gr = g.getGraphics();
        int cx = (x1 + x2) / 2;
        int cy = (y1 + y2) / 2;
        for (int i = 0; i < 8; i++) {
            // Each trailing arc is 28 darker: the leading arc is 255, the eighth 255 - 7 * 28 =
            // 59.
            int c = 255 - i * 28;
            g.setColor(c, c, c);
            // Each arc spans 30 degrees and starts 45 before the previous one, leaving 15-degree
            // gaps.
            gr.drawArc(cx - r1, cy - r2, 2 * r1, 2 * r2, start + angle - i * 45, 30);
        }
    }
}
