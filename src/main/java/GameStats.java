import game.lib.core.ScreenGraphics;

/** SKELETON: the player's stats and control; filled in by issue #5. */
public class GameStats {
    static final int IDX_LEVEL = 0;
    static final int IDX_CASH_MAX_SET = 1;
    static final int IDX_CASH_CUR = 2;
    static final int IDX_GEMS = 3;
    static final int IDX_GEMS_MAX = 4;
    static final int IDX_HP = 5;
    static final int IDX_HP_MAX = 6;
    static final int IDX_EXP = 7;
    static final int IDX_EXP_MAX = 8;
    static final int IDX_POWER = 9;
    static final int IDX_SCORE = 10;
    static final int IDX_EQUIP = 11;
    static final int IDX_CURSE = 12;
    static final int IDX_CURSE_COUNT = 13;
    static final int IDX_COMBO_MAX = 14;
    static final int IDX_FLAG_F = 15;
    static final int IDX_CASH = 16;

    static int[] stats = new int[17];
    static boolean[] flags = new boolean[10];
    static boolean flagHud;
    static boolean flashing;
    static int eventId;

    static void levelUp() {
    }

    static void update() {
    }

    void reset() {
    }

    void release() {
    }

    void keyPressed(int key) {
    }

    void keyRepeated(int key) {
    }

    void keyReleased(int key) {
    }

    void paint(ScreenGraphics g) {
    }

    void paintBack(ScreenGraphics g) {
    }
}
