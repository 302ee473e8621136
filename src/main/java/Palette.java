import game.lib.core.ScreenGraphics;

/** SKELETON: the loading ring; filled in by issue #3. */
public class Palette {
    static void drawRing(ScreenGraphics g, int x1, int y1, int x2, int y2, int angle, int start,
            int r1, int r2) {
    }
}
