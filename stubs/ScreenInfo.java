import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the handset operator's SDK, local and without network: the "sound on?" prompt
 * shown before the title, and the SDK's ranking and "more games" pages. The pages only show a
 * placeholder and return 0 (leave) when the back key is pressed.
 */
public class ScreenInfo {
    private static ScreenInfo prompt;
    private static int width = 240;
    private static int height = 320;
    private final boolean swapKeys;
    boolean active;
    boolean finished;

    public ScreenInfo(int w, int h, int color, boolean swapKeys, boolean sound) {
        width = w;
        height = h;
        this.swapKeys = swapKeys;
        active = true;
        prompt = this;
    }

    /** Takes the answer to the prompt: true turns sound on. */
    boolean choose(int key, int left, int right, int select, int fire) {
        finished = true;
        active = false;
        return key == select || key == fire || key == (swapKeys ? left : right);
    }

    void release() {
        prompt = null;
    }

    /** Draws the prompt while it is waiting for an answer, otherwise the ranking page. */
    static void draw(Graphics g) {
        if (prompt != null && !prompt.finished) {
            page(g, "\u5f00\u542f\u58f0\u97f3\uff1f", prompt.swapKeys ? "\u662f" : "\u5426",
                    prompt.swapKeys ? "\u5426" : "\u662f");
        } else {
            page(g, "\u6392\u884c\u699c", "", "\u8fd4\u56de");
        }
    }

    static void drawScene(Graphics g) {
        page(g, "\u66f4\u591a\u6e38\u620f", "", "\u8fd4\u56de");
    }

    private static void page(Graphics g, String title, String left, String right) {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0xFFFFFF);
        g.setFont(Font.getDefaultFont());
        g.drawString(title, width / 2, height / 2, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString(left, 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(right, width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /** The ranking page's keys: 0 when the back key leaves it. */
    static int handleSoftKey(int key, int left, int right, int select, int fire, MainMid midlet) {
        return key == right ? 0 : 1;
    }

    static int handleSoftKeyAlt(int key, int left, int right, int select, int fire, MainMid midlet) {
        return key == right ? 0 : 1;
    }
}
