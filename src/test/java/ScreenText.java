/*
 * Gives tests the strings of one painted frame. frame() queues a paint of the game canvas with
 * callSerially, so the paint runs on the emulator's event thread into a fresh recorder. The
 * recorder keeps only strings whose top lies inside the tracked vertical clip. waitFor repaints
 * until a frame contains the wanted text.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The text of the game's next frame: the game's own paint runs once, on MicroEmulator's event
 * thread like every frame, into this Graphics, which records each string inside the clip as
 * "text@x" (MicroEmulator's base Graphics throws from every call; the rest draw nothing here).
 */
public class ScreenText extends Graphics {
    private final StringBuffer drawn = new StringBuffer();
    /**
     * Only the vertical clip is tracked. It starts as the full 320-pixel height of the 240 by 320
     * device.
     */
    private int cy = 0, ch = 320;

    public void drawString(String s, int x, int y, int anchor) {
        // A bottom-anchored string's top is taken as y - 1, so text ending on the clip's lower
        // edge still counts. For example, with a clip from 0 to 320, a bottom at 320 gives a top
        // of 319, which is inside.
        int top = (anchor & BOTTOM) != 0 ? y - 1 : y;
        if (top >= cy && top < cy + ch) {
            drawn.append('|').append(s).append('@').append(x);
        }
    }

    public void setClip(int x, int y, int w, int h) {
        cy = y;
        ch = h;
    }

    /**
     * Intersects the tracked clip with the new rectangle. Starting from 0 and 320, clipRect to y
     * 300 with height 50 gives 300 and 20. No overlap leaves a height of zero or less, which drops
     * every string.
     */
    public void clipRect(int x, int y, int w, int h) {
        int bottom = Math.min(cy + ch, y + h);
        cy = Math.max(cy, y);
        ch = bottom - cy;
    }

    public void drawArc(int x, int y, int w, int h, int s, int a) { }
    public void fillArc(int x, int y, int w, int h, int s, int a) { }
    public void drawImage(Image i, int x, int y, int a) { }
    public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) { }
    public void drawRGB(int[] d, int o, int s, int x, int y, int w, int h, boolean a) { }
    public void drawLine(int x, int y, int x2, int y2) { }
    public void drawRect(int x, int y, int w, int h) { }
    public void fillRect(int x, int y, int w, int h) { }
    public void fillTriangle(int x, int y, int x2, int y2, int x3, int y3) { }
    public void setColor(int rgb) { }
    public void setColor(int r, int g, int b) { }
    public void setFont(Font f) { }
    public void translate(int x, int y) { }
    /**
     * Returning the tracked clip means a clip that is read back and set again keeps the same
     * recorded area.
     */
    public int getClipY() { return cy; }
    public int getClipHeight() { return ch; }
    public int getColor() { return 0; }
    public Font getFont() { return Font.getDefaultFont(); }

    /** The strings drawn so far. */
    public String text() {
        return drawn.toString();
    }

    /** The next frame's strings. */
    public static String frame() throws InterruptedException {
        final ScreenText g = new ScreenText();
        final Object done = new Object();
        // The lock is taken before queueing, so the event thread's notifyAll cannot run until wait
        // releases it. If no paint finishes within 5 seconds, whatever was drawn so far is
        // returned.
        synchronized (done) {
            Display.getDisplay(Harness.midlet).callSerially(new Runnable() {
                public void run() {
                    try {
                        Harness.canvas.paint(g);
                    } finally {
                        synchronized (done) {
                            done.notifyAll();
                        }
                    }
                }
            });
            done.wait(5000);
        }
        return g.text();
    }

    /** Waits until a frame shows text containing part; returns that frame's text. */
    public static String waitFor(final String part, int ms) throws InterruptedException {
        // Keeps the last frame read, so a timeout can report what the screen showed.
        final String[] last = new String[1];
        try {
            Harness.waitFor("\"" + part + "\" on the screen", ms, new Harness.Condition() {
                public boolean holds() {
                    try {
                        last[0] = frame();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    return last[0].indexOf(part) >= 0;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; the screen shows: " + last[0]);
        }
        return last[0];
    }
}
