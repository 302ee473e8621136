package game.lib.world;

import java.io.IOException;
import java.util.Vector;

import game.lib.core.DataReader;
import game.lib.core.ScreenGraphics;

/**
 * The world: the screen size, the key mapping, and three parts: the current stage and its exits
 * (stage), the actors of the stage in layers 0 to 4 (saves) and the view of the stage (hud).
 *
 * Stage files /gd/stage&lt;n&gt;.dat, big-endian (DataReader):
 * <pre>
 * short width, short groundY (the top of the ground band), byte weather (0 clear, 1 petals,
 *   2 snow, 3 rain)
 * byte entryCount, per entry: short x, short y (a point on the ground)
 * byte exitCount, per exit: short x, short y, short w, short h, byte toStage, byte toEntry
 * byte actorCount, per actor: byte layer, short x, short y, short type, byte tag
 * </pre>
 * Actor types: 0 scenery, 1 save point, 2 door (its tag, read unsigned, is the door's event id
 * 200 to 202), 3 to 9 monsters (setupMonster's types; 7 to 9 are bosses), 10 a person (on stages
 * 1 and 23 actor 0 of layer 3, whom the view shows while the stage's script talks), 45 and 51
 * objects (stage 10's barrier, tag 103, and seal, tag 53, that setupLevelTier hides and breaks
 * once unlocked; drawn broken in state 1). An actor's x is its centre and y the line its feet
 * stand on.
 */
public class GameState {
    /**
     * Defaults until layout gives the real screen; the centre stays at half the size.
     */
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
        // Keys not listed all give 125.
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

    /** Empties the world before a game starts: no actors, no stage change waiting, view at 0,0. */
    public static void init() {
        // Clears the actors, drops any waiting exit and puts the view back at 0,0.
        saves.clear();
        stage.reset();
        hud.reset();
    }

    public static void reset() {
        init();
    }

    public static void releaseAll() {
        init();
    }

    /** A small table of byte values, kept with the Level the screen installs. */
    public static class Game {
        private Object level;
        private final byte[][] values = new byte[4][16];

        public void setLevel(Object level) {
            this.level = level;
        }

        public int getValue(int slot, int index) {
            return values[slot][index];
        }

        public void setValue(int slot, int index, byte value) {
            values[slot][index] = value;
        }
    }

    /** The current stage: its size, ground, weather, entries and exits. */
    public static class Stage {
        private byte number;
        private byte sub;
        private int width = 240;
        private int ground = 256;
        private int weather;
        private int[][] entries = new int[0][];
        private int[][] exits = new int[0][];
        private int nextStage = -1;
        private int nextSub;
        private boolean released;

        /** Loads the stage at once: its actors replace those of every layer but the player's. */
        public void setStage(int stage, int sub) throws IOException {
            // The fields must be read in the file's order; each read takes the next value.
            DataReader in = new DataReader();
            in.open("/gd/stage" + stage + ".dat");
            width = in.readShort();
            ground = in.readShort();
            weather = in.readByte();
            entries = new int[in.readByte()][];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = new int[] {in.readShort(), in.readShort()};
            }
            exits = new int[in.readByte()][];
            for (int i = 0; i < exits.length; i++) {
                exits[i] = new int[] {in.readShort(), in.readShort(), in.readShort(), in.readShort(),
                        in.readByte(), in.readByte()};
            }
            // Every layer but the player's is cleared before the new actors are added, so the
            // player carries over between stages.
            for (int layer = 0; layer < Actors.LAYERS; layer++) {
                if (layer != playerSlot) {
                    saves.clearLayer(layer);
                }
            }
            int n = in.readByte();
            for (int i = 0; i < n; i++) {
                int layer = in.readByte();
                int x = in.readShort();
                int y = in.readShort();
                short type = in.readShort();
                byte tag = in.readByte();
                // New actors start with state, direction, flag and value 0, and are shown.
                saves.addActor(layer, x, y, type, tag, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0);
            }
            in.close();
            // The stage number and sub are set only once the whole file has been read.
            number = (byte) stage;
            this.sub = (byte) sub;
            // Clears the flag release sets, so the next tick does not reload again.
            released = false;
        }

        public byte getStage() {
            return number;
        }

        public byte getSub() {
            return sub;
        }

        public int getWidth() {
            return width;
        }

        /** The y of the ground's top line: an actor standing on it has its feet at ground - 1. */
        public int getGround() {
            return ground;
        }

        /** The weather kind of the stage (GameMain.weatherKind). */
        public int getWeather() {
            return weather;
        }

        public int getEntryX(int sub) {
            return entries[sub][0];
        }

        public int getEntryY(int sub) {
            return entries[sub][1];
        }

        public int exitCount() {
            return exits.length;
        }

        /** The index of the exit whose rectangle holds the point, or -1. */
        public int findExit(int x, int y) {
            for (int i = 0; i < exits.length; i++) {
                int[] e = exits[i];
                // Rectangles are half-open; an exit at x 100 with w 20 holds x 100 to 119.
                if (x >= e[0] && x < e[0] + e[2] && y >= e[1] && y < e[1] + e[3]) {
                    return i;
                }
            }
            return -1;
        }

        /** Takes an exit: the next tick loads the stage it leads to. */
        public void leave(int exit) {
            // Only records the target; the stage loads on the next tick.
            nextStage = exits[exit][4];
            nextSub = exits[exit][5];
        }

        /**
         * Loads the stage an exit leads to (see leave) and places the player at its
         * entry; without one waiting, reloads a released stage and leaves the player where it is.
         */
        public void tick() throws IOException {
            if (nextStage >= 0) {
                int s = nextStage;
                // Cleared before loading, so a load that fails is not tried again on the next
                // tick.
                nextStage = -1;
                setStage(s, nextSub);
                // The player is moved only when its layer has an actor at index playerFlag.
                if (playerFlag < saves.getCount(playerSlot)) {
                    // sub is now the entry the exit named, set by setStage.
                    saves.setX(playerSlot, playerFlag, getEntryX(sub));
                    saves.setY(playerSlot, playerFlag, getEntryY(sub));
                }
            } else if (released) {
                // Reloads the same stage and entry without moving the player.
                setStage(number, sub);
            }
        }

        /** Forgets a stage change that was waiting. */
        public void reset() {
            nextStage = -1;
        }

        /** Unloads the stage's actors (the player stays); a waiting stage change is kept. */
        public void release() {
            for (int layer = 0; layer < Actors.LAYERS; layer++) {
                if (layer != playerSlot) {
                    saves.clearLayer(layer);
                }
            }
            // Makes the next tick reload this stage unless an exit is waiting.
            released = true;
        }
    }

    /** One actor of a layer. */
    static class Actor {
        int x;
        int y;
        short type;
        byte tag;
        byte state;
        byte dir;
        byte flag;
        boolean hidden;
        short value;
        byte depth;
        int frame;
    }

    /** The actors of the stage in layers 0 to 4; a frozen layer neither moves nor animates. */
    public static class Actors {
        static final int LAYERS = 5;
        private final Vector[] layers = new Vector[LAYERS];
        private final boolean[] frozen = new boolean[LAYERS];

        Actors() {
            for (int i = 0; i < LAYERS; i++) {
                layers[i] = new Vector();
            }
        }

        private Actor get(int layer, int i) {
            return (Actor) layers[layer].elementAt(i);
        }

        void clear() {
            for (int i = 0; i < LAYERS; i++) {
                layers[i].removeAllElements();
                frozen[i] = false;
            }
        }

        void clearLayer(int layer) {
            layers[layer].removeAllElements();
        }

        /** Adds an actor to a layer; returns its index in that layer. */
        public int addActor(int layer, int x, int y, short type, byte tag, byte state,
                byte dir, byte flag, byte hidden, short value) {
            Actor a = new Actor();
            a.x = x;
            a.y = y;
            a.type = type;
            a.tag = tag;
            a.state = state;
            a.dir = dir;
            a.flag = flag;
            a.hidden = hidden != 0;
            a.value = value;
            layers[layer].addElement(a);
            // The index holds until the layer is cleared, since actors are only appended.
            return layers[layer].size() - 1;
        }

        public int getX(int layer, int i) {
            return get(layer, i).x;
        }

        public int getY(int layer, int i) {
            return get(layer, i).y;
        }

        public void setX(int layer, int i, int x) {
            get(layer, i).x = x;
        }

        public void setY(int layer, int i, int y) {
            get(layer, i).y = y;
        }

        /** Moves an actor by dx, dy unless its layer is frozen. */
        public void move(int layer, int i, int dx, int dy) {
            // A frozen layer ignores moves; the actor keeps its place.
            if (!frozen[layer]) {
                Actor a = get(layer, i);
                a.x += dx;
                a.y += dy;
            }
        }

        public int getState(int layer, int i) {
            return get(layer, i).state;
        }

        public void setState(int layer, int i, byte state) {
            get(layer, i).state = state;
        }

        public void setDir(int layer, int i, byte dir) {
            get(layer, i).dir = dir;
        }

        public int getTag(int layer, int i) {
            return get(layer, i).tag;
        }

        public int getType(int layer, int i) {
            return get(layer, i).type;
        }

        public boolean isHidden(int layer, int i) {
            return get(layer, i).hidden;
        }

        public void setHidden(int layer, int i, boolean hidden) {
            get(layer, i).hidden = hidden;
        }

        public void setFrozen(int layer, byte frozen) {
            this.frozen[layer] = frozen != 0;
        }

        public boolean isFrozen(int layer) {
            return frozen[layer];
        }

        /** Sets the actor's drawing depth (kept for the caller; layers draw in their order). */
        public void setDepth(int layer, int i, byte value) {
            get(layer, i).depth = value;
        }

        public int count() {
            int n = 0;
            for (int i = 0; i < LAYERS; i++) {
                n += layers[i].size();
            }
            return n;
        }

        public int getCount(int layer) {
            return layers[layer].size();
        }

        /** Steps the animation of actor i, counted over all layers in order. */
        public void updateActor(int i) {
            for (int layer = 0; layer < LAYERS; layer++) {
                // i counts across layers in order; with layer sizes 3 and 2, i 4 is actor 1 of
                // layer 1.
                if (i < layers[layer].size()) {
                    // A frozen actor still takes its place in the count; only its frame does not
                    // advance.
                    if (!frozen[layer]) {
                        get(layer, i).frame++;
                    }
                    return;
                }
                i -= layers[layer].size();
            }
        }

        /** Draws the shown actors of a layer relative to the view (placeholder shapes). */
        public void paintLayer(int layer, ScreenGraphics g) {
            for (int i = 0; i < layers[layer].size(); i++) {
                Actor a = get(layer, i);
                if (a.hidden) {
                    continue;
                }
                // Stage coordinates become screen coordinates by subtracting the view's corner.
                int x = a.x - Camera.x;
                int y = a.y - Camera.y;
                switch (a.type) {
                case 0:
                    // Layer 0 draws scenery as a tall shape with a trunk; other layers draw it as
                    // a low strip.
                    if (layer == 0) {
                        g.setRGB(0x2E6B3A);
                        g.fillRect(x - 12, y - 48, 24, 34);
                        g.setRGB(0x6B4A2A);
                        g.fillRect(x - 3, y - 14, 6, 14);
                    } else {
                        g.setRGB(0x3C8C3C);
                        g.fillRect(x - 10, y - 8, 20, 8);
                    }
                    break;
                case 1:
                    g.setRGB(0x40E0FF);
                    // Rises 0 to 2 pixels, changing every 4 frames.
                    g.fillRect(x - 8, y - 30 - (a.frame / 4) % 3, 16, 24);
                    g.setRGB(0xFFFFFF);
                    g.drawRect(x - 8, y - 30 - (a.frame / 4) % 3, 16, 24);
                    break;
                case 10:
                    g.setRGB(0x806040);
                    g.fillRect(x - 8, y - 30, 16, 30);
                    g.setRGB(0xF0C8A0);
                    g.fillRect(x - 6, y - 42, 12, 12);
                    g.setRGB(0xE0E0E0);
                    g.fillRect(x - 6, y - 32, 12, 6);
                    break;
                case 2:
                    g.setRGB(0x7A4A20);
                    g.fillRect(x - 14, y - 48, 28, 48);
                    g.setRGB(0xFFD700);
                    g.fillRect(x + 7, y - 26, 4, 4);
                    break;
                default:
                    // Types 7 and up are drawn twice the size.
                    int w = a.type >= 7 ? 40 : 20;
                    int h = a.type >= 7 ? 56 : 28;
                    // One colour per type from 3 to 9.
                    g.setRGB(MONSTER_COLORS[(a.type - 3) % MONSTER_COLORS.length]);
                    // State 1 draws only the outline, with no eye.
                    if (a.state == 1) {
                        g.drawRect(x - w / 2, y - h, w, h);
                    } else {
                        g.fillRect(x - w / 2, y - h, w, h);
                        g.setRGB(0xFFFFFF);
                        // Direction 0 puts the eye on the right side, any other on the left.
                        g.fillRect(a.dir == 0 ? x + w / 2 - 6 : x - w / 2 + 2, y - h + 5, 4, 4);
                    }
                    break;
                }
            }
        }

        private static final int[] MONSTER_COLORS = {0x9060C0, 0xC04040, 0x40A0A0, 0xC08020,
                0x800000, 0x400080, 0x202020};
    }

    /** The view of the stage: follows an actor or stays at a point; draws the stage's back. */
    public static class View {
        private int viewX;
        private int viewY;
        private int viewW = 240;
        private int viewH = 320;
        private int followLayer = -1;
        private int followIndex;
        private int fixedX;
        private int fixedY;
        private int effectDx;
        private int effectDy;
        private int effectTime;

        void reset() {
            followLayer = -1;
            fixedX = 0;
            fixedY = 0;
            effectTime = 0;
            Camera.x = 0;
            Camera.y = 0;
        }

        public void setViewport(int x, int y, int w, int h) {
            viewX = x;
            viewY = y;
            viewW = w;
            viewH = h;
        }

        /** The text settings of the view; the placeholder stage draws no text. */
        public void setFont(int anchor, int spacing, int charW, int charH) {
        }

        /** Follows actor index of the layer. */
        public void setScene(int layer, int index) {
            followLayer = layer;
            followIndex = index;
        }

        /** Stops following and keeps the view's top-left corner at x, y. */
        public void scrollTo(int x, int y) {
            followLayer = -1;
            fixedX = x;
            fixedY = y;
        }

        /** The layer of the actor the view follows, or -1 when it stays at a point. */
        public int getFollowLayer() {
            return followLayer;
        }

        /** Moves the view: centred on the followed actor within the stage, plus any effect. */
        public void update() {
            int x = fixedX;
            int y = fixedY;
            // Follows only while the index is in range; otherwise the fixed point is used.
            if (followLayer >= 0 && followIndex < saves.getCount(followLayer)) {
                // Centres the actor, then clamps to the right edge and then to 0, so a stage
                // narrower than the view stays at 0.
                x = saves.getX(followLayer, followIndex) - viewW / 2;
                if (x > stage.width - viewW) {
                    x = stage.width - viewW;
                }
                if (x < 0) {
                    x = 0;
                }
                // While following, the view's top stays at 0.
                y = 0;
            }
            if (effectTime > 0) {
                effectTime--;
                // The offset flips each frame, so the view shakes about its place and settles when
                // the time runs out.
                if (effectTime % 2 == 0) {
                    x += effectDx;
                    y += effectDy;
                } else {
                    x -= effectDx;
                    y -= effectDy;
                }
            }
            // Takes off the viewport's origin, so a stage point minus Camera lands inside the
            // viewport.
            Camera.x = x - viewX;
            Camera.y = y - viewY;
        }

        /** Draws the stage behind the actors: sky, far hills, the ground band and the exits. */
        public void paint(ScreenGraphics g) {
            // The weather, 0 to 3, indexes both SKY and GROUND.
            g.setRGB(SKY[stage.weather]);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setRGB(0x6A8A9A);
            // Hills sit 120 apart and move at half the view's speed; the count covers the stage
            // width with spare hills at both ends.
            for (int i = -1; i < stage.width / 80 + 2; i++) {
                int hx = i * 120 - Camera.x / 2;
                g.fillRect(hx, stage.ground - 70 - Camera.y, 80, 70);
            }
            g.setRGB(GROUND[stage.weather]);
            // The ground colour fills from the ground line down; a darker band starts 8 pixels
            // below it.
            g.fillRect(0, stage.ground - Camera.y, screenWidth, screenHeight);
            g.setRGB(0x4C3A22);
            g.fillRect(0, stage.ground + 8 - Camera.y, screenWidth, screenHeight);
            for (int i = 0; i < stage.exits.length; i++) {
                int[] e = stage.exits[i];
                int ex = e[0] - Camera.x;
                int ey = e[1] - Camera.y;
                g.setRGB(0xFFE060);
                g.fillRect(ex, ey, e[2], 4);
                g.fillRect(ex, ey, 4, e[3]);
                g.fillRect(ex + e[2] - 4, ey, 4, e[3]);
                g.setRGB(0xFFFFFF);
                // Two lines meeting at the exit's centre, pointing right.
                g.drawLine(ex + e[2] / 2 - 4, ey + e[3] / 2 - 4, ex + e[2] / 2, ey + e[3] / 2);
                g.drawLine(ex + e[2] / 2 - 4, ey + e[3] / 2 + 4, ex + e[2] / 2, ey + e[3] / 2);
            }
        }

        /** Starts a short effect; kind 2 shakes the view by dx, dy for time frames. */
        public void addEffect(byte kind, byte dx, byte dy, short time) {
            // The kind is not checked; every effect shakes the view.
            effectDx = dx;
            effectDy = dy;
            effectTime = time;
        }

        private static final int[] SKY = {0x78B8F0, 0xF4D4E4, 0xC8D4E0, 0x5A6470};
        private static final int[] GROUND = {0x4CA04C, 0x5CB05C, 0xF0F4F8, 0x3C6A3C};
    }
}
