import javax.microedition.lcdui.Graphics;

/** SKELETON stand-in for the handset operator's SDK; filled in by issue #7. */
public class ScreenInfo {
    boolean active;
    boolean finished;

    public ScreenInfo(int w, int h, int color, boolean swapKeys, boolean sound) {
    }

    boolean choose(int key, int left, int right, int select, int fire) {
        return false;
    }

    void release() {
    }

    static void draw(Graphics g) {
    }

    static void drawScene(Graphics g) {
    }

    static int handleSoftKey(int key, int left, int right, int select, int fire, MainMid midlet) {
        return 0;
    }

    static int handleSoftKeyAlt(int key, int left, int right, int select, int fire, MainMid midlet) {
        return 0;
    }
}
