import game.lib.core.ScreenGraphics;

/** SKELETON: story scripts; filled in by issue #5. */
public class Dialog {
    static boolean shown;
    static boolean resumed;
    static Dialog script;

    Dialog() {
        script = this;
    }

    static void show(int kind, String name, String entry) {
    }

    void update() {
    }

    void paint(ScreenGraphics g) {
    }

    void paintPortraits(ScreenGraphics g) {
    }

    void paintBubbles(ScreenGraphics g) {
    }

    void paintChoices(ScreenGraphics g) {
    }

    void paintEffects(ScreenGraphics g) {
    }

    void paintOverlay(ScreenGraphics g) {
    }

    void paintScript(ScreenGraphics g) {
    }

    void paintNextLevel(ScreenGraphics g) {
    }

    void handleTalkKey(int key) {
    }

    void handleChoiceKey(int key) {
    }

    void handleSkipKey(int key) {
    }

    void handleScriptKey(int key) {
    }
}
