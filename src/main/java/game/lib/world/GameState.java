package game.lib.world;

import java.io.IOException;

import game.lib.core.ScreenGraphics;

/** SKELETON: the world state; filled in by issue #4. */
public class GameState {
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int centerX = 120;
    public static int centerY = 160;
    public static boolean needsLayout = true;
    public static int loadProgressMax = 100;
    public static int menuKey = 12;
    public static int statusKey = 13;
    public static int textAnchor = 120;
    public static int fontSpacing = 2;
    public static boolean loaded;
    public static int playerSlot = 2;
    public static byte playerFlag;
    public static int slot;
    public static int index;
    public static final Game game = new Game();
    public static final Stage stage = new Stage();
    public static final Actors saves = new Actors();
    public static final View hud = new View();

    public static void layout(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        centerX = w / 2;
        centerY = h / 2;
        needsLayout = false;
    }

    /**
     * Maps a device key code (MicroEmulator: soft keys -6 and -7, select -5, arrows -1 to -4,
     * digits 48 to 57) to the game's codes: 0 up, 1 down, 2 left, 3 right, 4 fire, 10 the map
     * key (0), 12 and 13 the left and right soft keys, 14 to 18 the number keys 2, 8, 4, 6 and 5;
     * 125 for any other key.
     */
    public static int mapKeyCode(int key) {
        switch (key) {
        case -1: return 0;
        case -2: return 1;
        case -3: return 2;
        case -4: return 3;
        case -5: return 4;
        case 48: return 10;
        case -6: return 12;
        case -7: return 13;
        case 50: return 14;
        case 56: return 15;
        case 52: return 16;
        case 54: return 17;
        case 53: return 18;
        default: return 125;
        }
    }

    public static void init() {
    }

    public static void reset() {
    }

    public static void releaseAll() {
    }

    public static class Game {
        public void setLevel(Object level) {
        }

        public int getValue(int slot, int index) {
            return 0;
        }

        public void setValue(int slot, int index, byte value) {
        }
    }

    public static class Stage {
        public void setStage(int stage, int sub) throws IOException {
        }

        public byte getStage() {
            return 0;
        }

        public byte getSub() {
            return 0;
        }

        public int findExit(int x, int y) {
            return -1;
        }

        public void tick() throws IOException {
        }

        public void reset() {
        }

        public void release() {
        }
    }

    public static class Actors {
        public int createSlot(int layer, int x, int y, short type, byte tag, byte state,
                byte dir, byte flag, byte hidden, short value) {
            return 0;
        }

        public int getX(int layer, int i) {
            return 0;
        }

        public int getY(int layer, int i) {
            return 0;
        }

        public void setX(int layer, int i, int x) {
        }

        public void setY(int layer, int i, int y) {
        }

        public int getState(int layer, int i) {
            return 0;
        }

        public void setState(int layer, int i, byte state) {
        }

        public int getTag(int layer, int i) {
            return 0;
        }

        public int getType(int layer, int i) {
            return 0;
        }

        public void setHidden(int layer, int i, boolean hidden) {
        }

        public void setFrozen(int layer, byte frozen) {
        }

        public void setLayer(int layer, int i, byte value) {
        }

        public int count() {
            return 0;
        }

        public int getCount(int layer) {
            return 0;
        }

        public void updateActor(int i) {
        }

        public void paintLayer(int layer, ScreenGraphics g) {
        }
    }

    public static class View {
        public void setViewport(int x, int y, int w, int h) {
        }

        public void setFont(int anchor, int spacing, int charW, int charH) {
        }

        public void setScene(int layer, int index) {
        }

        public void scrollTo(int x, int y) {
        }

        public void update() {
        }

        public void paint(ScreenGraphics g) {
        }

        public void addEffect(byte kind, byte dx, byte dy, short time) {
        }
    }
}
