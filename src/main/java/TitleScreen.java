/*
 * Runs the title and front-menu flow as a state machine: the number in previousState picks which
 * draw method paint calls and which key handler keyPressed calls. Handlers and some draw methods
 * move between screens by assigning a new state. A first start begins at the intro animation
 * (state 3), which leads to the blinking title prompt (4) and then the selection menu (5); later
 * starts go straight to the menu. From the menu, each slot's action code in titleOrder opens a
 * sub-screen, such as the sound toggle, help, about, ranking, more games or the save checks, and
 * most sub-screens return to 5 on key 13. start must run before paint so the owner, the intro and
 * the images exist, and stop releases them. Music settings live in static fields that outlast an
 * instance, and playback goes through SoundPlayer via the static helpers.
 */
import java.io.IOException;

import game.lib.data.gfx.ImageBank;
import game.lib.world.GameState;
import game.lib.core.ResourceLoader;
import game.lib.core.SaveStore;
import game.lib.core.ScreenGraphics;
import game.lib.core.SoundPlayer;
import game.lib.core.TileLayer;

/**
 * Holds one title session, set up by start and torn down by stop, while the static flags keep
 * their values between instances.
 */
public class TitleScreen  {

    byte helpMode;
    /**
     * Assigned after each owner.onMenuHide call, not before it.
     */
    static boolean continueGame = false;
    /**
     * Static, so the music choice survives stop and a new start; start reloads the MIDI when this
     * is on but does not call startMusic.
     */
    static boolean menuMusicOn;
    byte titleIndex;
    ResourceLoader titleImage;
    ResourceLoader titleBackImage;
    ResourceLoader musicImage;
    ResourceLoader[] titleImages;
    ResourceLoader tmImage;
    /**
     * Static table read by fixed indexes (8 to 11, 15 and 21 to 23 here); it must be filled before
     * any state that draws from it is painted.
     */
    static short[][] menuStrings;
    short[][] helpText;
    byte[] titleOrder;
    final byte ACTION_0;
    final byte ACTION_1;
    final byte ACTION_2;
    final byte ACTION_3;
    final byte ACTION_4;
    final byte ACTION_5;
    final byte ACTION_6;
    final byte ACTION_7;
    final byte ACTION_8;
    final byte ACTION_9;
    final byte ACTION_10;
    SpriteAnimation intro;
    GameScreen owner;
    /**
     * Despite its name, this is the current screen state: keyPressed and paint both switch on it,
     * and every screen change is an assignment to it. Values with no case in those switches, such
     * as 14 to 19, draw nothing and ignore keys.
     */
    private byte previousState = 3;
    static final byte MAX_MODE = 0;
    private final byte STATE_ONE;
    private final byte STATE_TWO;
    private final byte STATE_THREE;
    private final byte STATE_FOUR;
    private final byte STATE_FIVE;
    private final byte STATE_SIX;
    private final byte STATE_SEVEN;
    private final byte STATE_EIGHT;
    private final byte STATE_NINE;
    private final byte STATE_TEN;
    private final byte STATE_ELEVEN;
    private final byte STATE_TWELVE;
    private final byte STATE_THIRTEEN;
    private final byte STATE_TWENTY;
    private final byte STATE_TWENTY_ONE;
    /**
     * Static, so only the first start in the process begins at the intro; each later start begins
     * at the selection menu.
     */
    private static boolean firstStart = true;
    private byte sphinxCount = 0;
    private byte[][] sphinxFlags;
    private ResourceLoader[] sphinxData;
    private final byte maxSlot;
    private int helpPage = 0;
    /**
     * Index into both titleOrder and titleImages, kept in the range 0 to titleOrder.length - 1 by
     * the wrap in onSelectKey.
     */
    private byte titleSlot = 0;
    static boolean soundChoice;
    /**
     * The "sound on?" prompt: drawn and keyed in state 0 (and by GameCanvas before the title). It
     * must be assigned before that state is entered.
     */
    static ScreenInfo soundPrompt;
    static boolean inputLatched;
    short[][] battleText;
    /**
     * Cycles through 0 to 101 in drawAnimatedTitle; only its low two bits drive the blink.
     */
    int frameCounter;
    static short[][] stringTable;

    static {
        // Both flags start false: state 0 can accept its first key, and music stays off unless
        // that key chooses it.
        TitleScreen.soundChoice = false;
        TitleScreen.inputLatched = false;
    }


    /**
     * Fills the constants; previousState starts at 3, so a fresh instance opens on the intro
     * unless start moves it to the menu.
     */
    public TitleScreen() {
        this.ACTION_0 = 0;
        this.ACTION_1 = 1;
        this.ACTION_2 = 2;
        this.ACTION_3 = 3;
        this.ACTION_4 = 4;
        this.ACTION_5 = 5;
        this.ACTION_6 = 6;
        this.ACTION_7 = 7;
        this.ACTION_8 = 8;
        this.ACTION_9 = 9;
        this.ACTION_10 = 10;
        this.previousState = 3;
        this.STATE_ONE = 1;
        this.STATE_TWO = 2;
        this.STATE_THREE = 3;
        this.STATE_FOUR = 4;
        this.STATE_FIVE = 5;
        this.STATE_SIX = 6;
        this.STATE_SEVEN = 7;
        this.STATE_EIGHT = 8;
        this.STATE_NINE = 9;
        this.STATE_TEN = 10;
        this.STATE_ELEVEN = 11;
        this.STATE_TWELVE = 12;
        this.STATE_THIRTEEN = 13;
        this.STATE_TWENTY = 20;
        this.STATE_TWENTY_ONE = 21;
        this.sphinxCount = 0;
        this.maxSlot = 45;
        this.helpPage = 0;
        this.titleSlot = 0;
    }

    /**
     * The starting state is chosen before any loading. With menuMusicOn set, the MIDI is reloaded,
     * but playback is not started here.
     */
    protected void start(final GameScreen game) {
        this.owner = game;
        if (TitleScreen.firstStart) {
            TitleScreen.firstStart = false;
        } else {
            this.previousState = 5;
        }
        if (TitleScreen.menuMusicOn) {
            loadMidi("/menu.mid");
        }
        // The intro must exist before any paint, since state 3 draws from it and stop releases
        // it.
        this.loadIntro();
        this.loadResources();
    }

    /**
     * Undoes start: releases the intro (which the end of state 3 also releases), drops the title
     * images and clears owner, so a new start is needed before paint or keys are used again.
     */
    protected void stop() {
        this.intro.release();
        this.releaseImages();
        this.owner = null;
    }

    /**
     * Replaces the shared GameMain.imageBank on each call. A failed bank load is only printed, and
     * the title images are loaded anyway.
     */
    public void loadResources() {
        try {
            GameMain.imageBank = new ImageBank();
            GameMain.imageBank.load("ai.dat", "/UI.bin");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        this.titleIndex = 0;
        this.titleImage = GameMain.loadImage("title.dat");
        this.titleBackImage = GameMain.loadImage("titleback.dat");
        this.loadTitleImages();
    }

    /**
     * Drops only titleImage, titleBackImage and titleImages, then asks for a collection; tmImage,
     * musicImage and the image bank stay referenced.
     */
    public void releaseImages() {
        this.titleImage = null;
        this.titleBackImage = null;
        this.titleImages = null;
        System.gc();
    }

    /**
     * Builds a new animation on each call: 24 sprite images with prefix "m", then the frame table,
     * then a rewind to the first frame. Any exception is printed, and the partly loaded animation
     * is still kept in intro.
     */
    public void loadIntro() {
        this.intro = new SpriteAnimation();
        try {
            this.intro.loadSprites("m", 24);
            this.intro.loadFrames("/xxg.dat");
            this.intro.resetFrame();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prepares looping MIDI playback of the given resource at volume 50 without starting it, so
     * callers follow it with startMusic. Every exception is swallowed, so any failure leaves music
     * silent with no report.
     */
    public static void loadMidi(final String source) {
        try {
            SoundPlayer.open("", 1);
            SoundPlayer.load(source, "audio/midi");
            SoundPlayer.setLooping(true);
            SoundPlayer.setVolume(50);
        } catch (Exception ex) {
        }
    }

    public static void startMusic() {
        try {
            SoundPlayer.start();
        } catch (Exception ex) {
        }
    }

    public static void stopMusic() {
        try {
            SoundPlayer.stop();
        } catch (Exception ex) {
        }
    }

    /**
     * onSoundKey pairs this with stopMusic, and turning music back on goes through loadMidi again
     * before startMusic.
     */
    public static void releaseMusic() {
        try {
            SoundPlayer.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Allocates two slots but loads only index 1 from sphinx.dat, so sphinxData[0] stays null; the
     * flags become a 2 by 3 table of zeros.
     */
    void loadSphinx() {
        this.sphinxCount = 2;
        this.sphinxData = new ResourceLoader[this.sphinxCount];
        try {
            this.sphinxData[1] = ResourceLoader.load("sphinx.dat");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        this.sphinxFlags = new byte[this.sphinxCount][3];
        for (int i = 0; i < this.sphinxFlags.length; ++i) {
            for (int j = 0; j < this.sphinxFlags[i].length; ++j) {
                this.sphinxFlags[i][j] = 0;
            }
        }
    }

    /**
     * Both arrays are null-checked, so this may run before loadSphinx or more than once without a
     * null dereference.
     */
    void releaseSphinx() {
        if (this.sphinxData != null) {
            for (int i = 0; i < this.sphinxData.length; ++i) {
                if (this.sphinxData[i] != null) {
                    this.sphinxData[i] = null;
                }
            }
            this.sphinxData = null;
        }
        if (this.sphinxFlags != null) {
            for (int i = 0; i < this.sphinxFlags.length; ++i) {
                if (this.sphinxFlags[i] != null) {
                    this.sphinxFlags[i] = null;
                }
            }
            this.sphinxFlags = null;
        }
    }

    /**
     * g is cleared, but the prompt itself is drawn on GameCanvas.screenGraphics rather than on g.
     */
    private void drawSoundPrompt(final ScreenGraphics g) {
        g.clear(0, 0, 0);

        // When the prompt is finished, the screen moves to state 3. The choice latched in
        // keyPressed becomes the music setting, and the prompt is released.
        TitleScreen.soundPrompt.draw(GameCanvas.screenGraphics);
        if (TitleScreen.soundPrompt.finished) {
            System.out.println("ssssssssssssss");
            this.previousState = 3;
            // For example, if choose returned true for the latched key, menuMusicOn becomes true
            // and /menu.mid is loaded and started; otherwise music stays off.
            menuMusicOn = TitleScreen.soundChoice;
            if (TitleScreen.menuMusicOn) {
                loadMidi("/menu.mid");
                startMusic();
            }

            TitleScreen.soundPrompt.release();
        }
    }

    private void onMenuKey(final int keyCode) {
        this.helpPage = 0;
        ++this.titleSlot;
    }

    private void noop() {
    }

    /**
     * State 1 lasts a single paint: it clears to black and moves to state 2, so onFirstKey only
     * sees keys that arrive before that first paint.
     */
    private void drawTitleFrame(final ScreenGraphics g) {
        g.clear(0, 0, 0);
        this.previousState = 2;
    }

    /**
     * Key 12 enters the music screen after dropping battleText and clearing the shared textBox;
     * key 13 exits through the owner; all other keys are ignored.
     */
    private void onFirstKey(final int keyCode) {
        if (keyCode == 12) {
            this.previousState = 2;
            this.battleText = null;
            GameScreen.textBox.clear();
        } else if (keyCode == 13) {
            this.owner.exit();
        }
    }

    private void drawMusicScreen(final ScreenGraphics g) {
        // Loaded lazily on the first paint of state 2; if loading fails, the field stays null and
        // the next paint tries again.
        if (this.musicImage == null) {
            try {
                this.musicImage = ResourceLoader.load("music.dat");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        g.clear(0, 0, 0);
        GameMain.imageBank.paint(g, 32, null, 0, 0);
        g.drawImage(this.musicImage, GameState.centerX, GameState.centerY, 17);
        g.setColor(255, 255, 255);
        this.owner.paintLayers(g, (byte) 2, (byte) 3, 0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * Both answers lead to the intro (state 3) and drop musicImage so a later visit reloads it;
     * only key 12 turns music on, loading and starting /menu.mid.
     */
    private void onMusicKey(final int keyCode) {
        if (keyCode == 12) {
            TitleScreen.menuMusicOn = true;
            loadMidi("/menu.mid");

            startMusic();
            this.previousState = 3;
            this.musicImage = null;
        } else if (keyCode == 13) {
            TitleScreen.menuMusicOn = false;
            this.previousState = 3;
            this.musicImage = null;
        }
    }

    private void drawIntro(final ScreenGraphics g) {
        // Frames 72, 73 and 76 get a white background (0xFFFFFF) and every other frame a black
        // one; the fill comes first so the sprite draws over it.
        if (this.intro.currentFrame == 72 || this.intro.currentFrame == 73
                || this.intro.currentFrame == 76) {
            g.setRGB(16777215);
        } else {
            g.setRGB(0);
        }
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        this.intro.drawFrame(g, GameState.centerX, GameState.centerY);
        // nextFrame returning true marks the end of the animation. The intro is released here and
        // only rebuilt by start, so state 3 must not be re-entered without a new start.
        if (this.intro.nextFrame()) {
            this.previousState = 4;
            this.intro.release();
            return;
        }
    }

    /**
     * Keys are ignored during the intro, so no key can skip it.
     */
    private void onIdleKey(final int keyCode) {
    }

    private void drawAnimatedTitle(final ScreenGraphics g) {
        g.clear(0, 0, 0);
        // The old value is compared before the incremented one is kept: at 100 the test fails and
        // the field becomes 101; at 101 the test passes and it becomes 0. So the counter runs 1,
        // 2, up to 101, then 0, 1 and on.
        this.frameCounter = ((this.frameCounter++ > 100) ? 0 : this.frameCounter);
        g.drawImage(this.titleBackImage, 0, 0, 0);
        g.setColor(255, 255, 255);
        // prompt blinks: shown on two of every four frames
        if ((this.frameCounter & 0x3) == 0x0 || (this.frameCounter & 0x3) == 0x1) {
            TileLayer.drawText(g, TitleScreen.menuStrings[9], GameState.centerX,
                    GameState.screenHeight - 30, 17);
        }
    }

    /**
     * Any key leaves the title prompt for the selection menu.
     */
    private void onAnimKey(final int keyCode) {
        this.previousState = 5;
    }

    /**
     * titleOrder maps each menu slot to an action code. titleImages[i] is loaded from "title" +
     * titleOrder[i] + ".dat", so both arrays share indexing by slot. For example, in loader state 2,
     * slot 2 has code 7 and loads title7.dat.
     */
    public void loadTitleImages() {
        try {
            // tm.dat is loaded on each call; a failure is printed and the slot images still load.
            this.tmImage = ResourceLoader.load("tm.dat");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (GameLoader.state == 0) {
            (this.titleOrder = new byte[7])[0] = 0;
            this.titleOrder[1] = 1;
            this.titleOrder[2] = 2;
            this.titleOrder[3] = 3;
            this.titleOrder[4] = 4;
            this.titleOrder[5] = 5;
            this.titleOrder[6] = 6;
            this.titleImages = new ResourceLoader[7];
            try {
                // One try covers the whole loop, so an IOException stops it and leaves every later
                // titleImages entry null.
                for (int i = 0; i < this.titleImages.length; ++i) {
                    this.titleImages[i] = ResourceLoader.load(new StringBuffer()
                            .append("title").append(this.titleOrder[i]).append(".dat")
                            .toString());
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else if (GameLoader.state == 1) {
            // Without the ranking entry, action code 2 is left out, so the list has 6 entries and slots
            // after 1 shift down by one.
            if (!GameLoader.showRankEntry) {
                (this.titleOrder = new byte[6])[0] = 0;
                this.titleOrder[1] = 1;
                this.titleOrder[2] = 3;
                this.titleOrder[3] = 4;
                this.titleOrder[4] = 5;
                this.titleOrder[5] = 6;
                this.titleImages = new ResourceLoader[6];
                try {
                    for (int i = 0; i < this.titleImages.length; ++i) {
                        this.titleImages[i] = ResourceLoader.load(new StringBuffer()
                                .append("title").append(this.titleOrder[i])
                                .append(".dat").toString());
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                (this.titleOrder = new byte[7])[0] = 0;
                this.titleOrder[1] = 1;
                this.titleOrder[2] = 2;
                this.titleOrder[3] = 3;
                this.titleOrder[4] = 4;
                this.titleOrder[5] = 5;
                this.titleOrder[6] = 6;
                this.titleImages = new ResourceLoader[7];
                try {
                    for (int i = 0; i < this.titleImages.length; ++i) {
                        this.titleImages[i] = ResourceLoader.load(new StringBuffer()
                                .append("title").append(this.titleOrder[i])
                                .append(".dat").toString());
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } else if (GameLoader.state == 2) {
            (this.titleOrder = new byte[10])[0] = 0;
            this.titleOrder[1] = 1;
            this.titleOrder[2] = 7;
            this.titleOrder[3] = 8;
            this.titleOrder[4] = 9;
            this.titleOrder[5] = 10;
            this.titleOrder[6] = 3;
            this.titleOrder[7] = 4;
            this.titleOrder[8] = 5;
            this.titleOrder[9] = 6;
            this.titleImages = new ResourceLoader[10];
            try {
                for (int i = 0; i < this.titleImages.length; ++i) {
                    this.titleImages[i] = ResourceLoader.load(new StringBuffer()
                            .append("title").append(this.titleOrder[i]).append(".dat")
                            .toString());
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void drawSelectionFrame(final ScreenGraphics g) {
        g.clear(0, 0, 0);
        g.drawImage(this.titleBackImage, 0, 0, 0);
        // Frame 6 of titleImage and the slot's image share one centre point near the bottom, so
        // the slot image is drawn over that frame.
        g.drawFrame(this.titleImage, 6, GameState.centerX,
                GameState.screenHeight - 30, 3);
        // titleSlot must be below titleImages.length; each loader branch sizes titleImages to
        // titleOrder.length, which the wrap in onSelectKey respects.
        g.drawImage(this.titleImages[this.titleSlot], GameState.centerX,
                GameState.screenHeight - 30, 3);
    }

    private void onSelectKey(final int keyCode) {
        if (keyCode == 2 || keyCode == 16) {
            // Pre-decrement and then wrap: with 7 slots, slot 0 becomes -1 and wraps to 6. The
            // increment branch mirrors it: slot 6 becomes 7, which is above 6, and wraps to 0.
            this.titleSlot = (byte) ((--this.titleSlot < 0) ? (this.titleOrder.length - 1)
                    : this.titleSlot);
        } else if (keyCode == 3 || keyCode == 17) {
            this.titleSlot = (byte) ((++this.titleSlot > this.titleOrder.length - 1) ? 0
                    : this.titleSlot);
        } else if (keyCode == 12 || keyCode == 18 || keyCode == 4) {
            // The switch is on the action code from titleOrder, not on the slot, so each action
            // keeps its meaning in every layout; in loader state 2, slot 6 holds code 3 and opens
            // the sound menu.
            switch (this.titleOrder[this.titleSlot]) {
                case 0: {
                    // Code 0 checks the XXG store for a save: if one exists it goes to the confirm
                    // screen (state 12); otherwise the menu is hidden at once.
                    try {
                        SaveStore.open("XXG");
                        if (SaveStore.exists("XXG")) {
                            this.previousState = 12;
                        } else {
                            this.owner.onMenuHide();
                            // continueGame records which path hid the menu: false for code 0 here
                            // and for state 12 confirm, true for code 1 when a save exists.
                            TitleScreen.continueGame = false;
                        }
                        SaveStore.close();
                    } catch (Exception ex) {
                        // A failure while opening or checking the store is printed and leaves the
                        // state unchanged.
                        System.out.println("==========111111");
                    }
                    break;
                }
                case 1: {
                    // Code 1 is the reverse check: a save hides the menu with continueGame true,
                    // and no save leads to the notice screen (state 10).
                    try {
                        SaveStore.open("XXG");
                        if (SaveStore.exists("XXG")) {
                            this.owner.onMenuHide();
                            TitleScreen.continueGame = true;
                        } else {
                            this.previousState = 10;
                        }
                        SaveStore.close();
                    } catch (Exception ex) {
                        System.out.println("=========222222");
                    }
                    break;
                }
                case 3: {
                    this.previousState = 6;
                    break;
                }
                case 2: {
                    this.previousState = 9;
                    break;
                }
                case 4: {
                    // The help text must be laid out before state 7 draws from textBox.
                    this.showHelp();
                    this.previousState = 7;
                    break;
                }
                case 5: {
                    this.showAbout();
                    this.previousState = 8;
                    break;
                }
                case 6: {
                    this.previousState = 11;
                    break;
                }
                case 7: {
                    // Opens the URL held in the named application property, then exits through the
                    // owner.
                    this.owner.canvas.midlet.openUrl(owner.canvas.midlet.getAppProperty("QQGameUrl"));
                    this.owner.exit();
                    break;
                }
                case 9: {
                    this.previousState = 20;
                    this.helpMode = 0;
                    break;
                }
                case 10: {
                    this.previousState = 21;
                    break;
                }
            }
        }
    }

    public void drawBlank(final ScreenGraphics g) {
    }

    /**
     * State 20 draws nothing; only key 13 returns to the menu.
     */
    public void onBlankKey(final int keyCode) {
        if (keyCode == 13) {
            this.previousState = 5;
        }
    }

    /**
     * Fills the whole screen with one colour, draws the fixed heading near the top in another,
     * then lets the owner paint its layers over it.
     */
    public void drawRecommend(final ScreenGraphics g) {
        g.setRGB(7196415);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setRGB(16776960);
        g.drawString("\u63a8\u8350\u6e38\u620f", GameState.centerX, 10, 17);
        this.owner.paintLayers(g, (byte) -1, (byte) 1, 0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    public void onRecommendKey(final int keyCode) {
        if (keyCode == 13) {
            this.previousState = 5;
        }
    }

    /**
     * Draws the heading at y 40 and, at the centre, menuStrings[10] when music is on or
     * menuStrings[11] when it is off, so the label follows each toggle on the next paint.
     */
    private void drawSoundMenu(final ScreenGraphics g) {
        g.clear(0, 0, 0);
        GameMain.imageBank.paint(g, 32, null, 0, 0);
        g.setColor(255, 255, 255);
        TileLayer.drawText(g, TitleScreen.menuStrings[8], GameState.centerX, 40, 17);
        g.setRGB(16776960);
        if (TitleScreen.menuMusicOn) {
            TileLayer.drawText(g, TitleScreen.menuStrings[10], GameState.centerX,
                    GameState.centerY, 17);
        } else {
            TileLayer.drawText(g, TitleScreen.menuStrings[11], GameState.centerX,
                    GameState.centerY, 17);
        }
        // swapKeys swaps which soft-key icon sits on the left and which on the right.
        // Screens with one icon move it to the matching side.
        if (GameScreen.swapKeys) {
            GameMain.imageBank.paint(g, 42, null, 0, GameState.screenHeight - 20);
            GameMain.imageBank.paint(g, 43, null, GameState.screenWidth - 40,
                    GameState.screenHeight - 20);
        } else {
            GameMain.imageBank.paint(g, 43, null, 0, GameState.screenHeight - 20);
            GameMain.imageBank.paint(g, 42, null, GameState.screenWidth - 40,
                    GameState.screenHeight - 20);
        }
    }

    /**
     * Key 12 toggles music and takes effect at once: turning it on loads and starts /menu.mid, and
     * turning it off stops and closes the player. Key 13 returns to the menu and keeps the current
     * setting.
     */
    private void onSoundKey(final int keyCode) {
        if (keyCode == 12) {
            TitleScreen.menuMusicOn = !TitleScreen.menuMusicOn;
            if (TitleScreen.menuMusicOn) {
                loadMidi("/menu.mid");
                startMusic();
            } else {
                stopMusic();
                releaseMusic();
            }
        } else if (keyCode == 13) {
            this.previousState = 5;
        }
    }

    /**
     * Reloads /string/help.str on each call and lays out only its first string, in a box 30 pixels
     * narrower and 100 pixels shorter than the screen.
     */
    private void showHelp() {
        GameScreen.textBox.clear();
        this.helpText = TileLayer.loadStrings("/string/help.str");
        GameScreen.textBox.setText(this.helpText[0], GameState.screenWidth - 30,
                GameState.screenHeight - 100, false, 0);
    }

    private void drawHelp(final ScreenGraphics g) {
        g.clear(0, 0, 0);
        GameMain.imageBank.paint(g, 33, null, 0, 0);
        g.setColor(255, 255, 255);
        // textBox must already hold text from showHelp, so help may only be entered through that
        // call.
        GameScreen.textBox.paint(g, 15, 40);

        // The page indicator puts the current page at width - 35, menuStrings[23] at width - 27
        // and the page count at width - 19, all 40 pixels above the bottom; on a 240-wide screen
        // that is x 205, 213 and 221.
        TileLayer.drawValue(g, GameScreen.textBox.currentPage(), GameState.screenWidth - 35,
                GameState.screenHeight - 40, 1, false);
        TileLayer.drawText(g, TitleScreen.menuStrings[23], GameState.screenWidth - 27,
                GameState.screenHeight - 40, 0);
        TileLayer.drawValue(g, GameScreen.textBox.pageCount(),
                GameState.screenWidth - 19, GameState.screenHeight - 40, 1,
                false);
        if (GameScreen.swapKeys) {
            GameMain.imageBank.paint(g, 43, null, GameState.screenWidth - 40,
                    GameState.screenHeight - 20);
        } else {
            GameMain.imageBank.paint(g, 43, null, 0, GameState.screenHeight - 20);
        }
    }

    /**
     * Key 12 is accepted but does nothing. Key 13 leaves help and clears textBox and helpText, so
     * showHelp rebuilds them next time. Two groups of four key codes scroll up or down.
     */
    private void onHelpKey(final int keyCode) {
        if (keyCode == 12) {
        } else if (keyCode == 13) {
            this.previousState = 5;
            GameScreen.textBox.clear();
            this.helpText = null;
        } else if (keyCode == 14 || keyCode == 0 || keyCode == 16 || keyCode == 2) {
            GameScreen.textBox.scrollUp();
        } else if (keyCode == 15 || keyCode == 1 || keyCode == 17 || keyCode == 3) {
            GameScreen.textBox.scrollDown();
        }
    }

    /**
     * The pager is hidden first in every loader state. Only in state 0 is /about.dat loaded and
     * its first string cached in GameLoader.aboutText; other states show whatever aboutText
     * already holds, so it must be set before they reach this.
     */
    private void showAbout() {
        if (GameLoader.state == 0) {
            GameLoader.pager.hide();
        } else {
            GameLoader.pager.hide();
        }
        if (GameLoader.state == 0) {
            GameLoader.loadStrings("/about.dat");
            GameLoader.aboutText = GameLoader.dataStrings[0];
            GameLoader.pager.showText(GameLoader.aboutText, GameState.screenWidth - 30,
                    GameState.screenHeight - 100, false, 0);
        } else {
            GameLoader.pager.showText(GameLoader.aboutText, GameState.screenWidth - 30,
                    GameState.screenHeight - 100, false, 0);
        }
    }

    private void drawAbout(final ScreenGraphics g) {
        g.clear(0, 0, 0);

        GameMain.imageBank.paint(g, 36, null, 0, 0);
        g.setColor(255, 255, 255);
        if (GameLoader.state == 0) {
            GameLoader.pager.draw(g, 15, 40);
        } else {
            GameLoader.pager.draw(g, 15, 40);
        }
        if (GameScreen.swapKeys) {
            GameMain.imageBank.paint(g, 43, null, GameState.screenWidth - 40,
                    GameState.screenHeight - 20);
        } else {
            GameMain.imageBank.paint(g, 43, null, 0, GameState.screenHeight - 20);
        }
    }

    /**
     * Key 13 returns to the menu and clears GameScreen.textBox and helpText, while the pager is
     * hidden by the next showAbout.
     */
    private void onAboutPageKey(final int keyCode) {
        if (keyCode == 12) {
        } else if (keyCode == 13) {
            this.previousState = 5;
            GameScreen.textBox.clear();
            this.helpText = null;
        }
    }

    /**
     * The ranking content is drawn by the static ScreenInfo.draw on GameCanvas.screenGraphics, not
     * on g.
     */
    private void drawRank(final ScreenGraphics g) {
        g.clear(0, 0, 0);
        g.setColor(255, 255, 255);
        ScreenInfo.draw(GameCanvas.screenGraphics);
    }

    private void onRankKey(final int keyCode) {
        // Only a result of 0 from the soft-key handler returns to the menu; any other result keeps
        // state 9.
        if (ScreenInfo.handleSoftKey(keyCode, 12, 13, 18, 4, owner.canvas.midlet) == 0) {
            this.previousState = 5;

        }
    }

    /**
     * Reached from code 1 when no save exists; shows menuStrings[15] centred with a single back
     * icon.
     */
    private void drawNoSave(final ScreenGraphics g) {
        g.clear(0, 0, 0);
        GameMain.imageBank.paint(g, 32, null, 0, 0);
        g.setColor(255, 255, 255);
        TileLayer.drawText(g, TitleScreen.menuStrings[15], GameState.centerX,
                GameState.centerY, 17);
        if (GameScreen.swapKeys) {
            GameMain.imageBank.paint(g, 43, null, GameState.screenWidth - 40,
                    GameState.screenHeight - 20);
        } else {
            GameMain.imageBank.paint(g, 43, null, 0, GameState.screenHeight - 20);
        }
    }

    private void onNoSaveKey(final int keyCode) {
        if (keyCode == 13) {
            this.previousState = 5;
        }
    }

    private void drawMoreGames(final ScreenGraphics g) {
        g.clear(0, 0, 0);
        GameMain.imageBank.paint(g, 32, null, 0, 0);
        g.setColor(255, 255, 255);
        ScreenInfo.drawScene(GameCanvas.screenGraphics);
    }

    private void onMoreGamesKey(final int keyCode) {
        // Same rule as onRankKey but through the alternate handler: a result of 0 returns to the
        // menu.
        if (ScreenInfo.handleSoftKeyAlt(keyCode, 12, 13, 18, 4, owner.canvas.midlet) == 0) {
            this.previousState = 5;

        }
    }

    private void drawOverwriteConfirm(final ScreenGraphics g) {
        g.clear(0, 0, 0);
        GameMain.imageBank.paint(g, 32, null, 0, 0);
        g.setColor(255, 255, 255);
        TileLayer.drawText(g, TitleScreen.menuStrings[21], GameState.centerX,
                GameState.centerY - 20, 17);
        TileLayer.drawText(g, TitleScreen.menuStrings[22], GameState.centerX,
                GameState.centerY, 17);
        // The icons here keep fixed sides and do not follow swapKeys: 37 on the left, 43 on the
        // right.
        GameMain.imageBank.paint(g, 37, null, 0, GameState.screenHeight - 20);
        GameMain.imageBank.paint(g, 43, null, GameState.screenWidth - 40,
                GameState.screenHeight - 20);
    }

    private void onOverwriteConfirmKey(final int keyCode) {
        // Key 12 confirms and hides the menu with continueGame false, and key 13 returns to the
        // selection menu.
        if (keyCode == 12) {
            this.owner.onMenuHide();
            TitleScreen.continueGame = false;
        } else if (keyCode == 13) {
            this.previousState = 5;
        }
    }

    /**
     * State 13 draws nothing and ignores keys, so no handler in this class leaves it.
     */
    private void drawEmpty(final ScreenGraphics g) {
    }

    private void onEmptyKey(final int keyCode) {
    }

    // dispatches a key to the handler of the current screen state
    protected void keyPressed(final int keyCode) {
        // Each case only forwards the key. State changes happen inside the handlers, so a key
        // changes what the next paint draws, not the current one.
        switch (this.previousState) {
            case 0: {
                // State 0 takes one key only, and only one of 12, 13, 18 or 4, once the prompt
                // is active. inputLatched is static and is never reset in this class. So after
                // the first accepted key, further keys in state 0 are ignored for every later
                // instance too.
                if (!TitleScreen.inputLatched && TitleScreen.soundPrompt.active && (keyCode == 12 || keyCode == 13 || keyCode == 18 || keyCode == 4)) {
                    TitleScreen.soundChoice = TitleScreen.soundPrompt.choose(keyCode, 12, 13, 18, 4);
                    TitleScreen.inputLatched = true;
                    break;
                }
                break;
            }
            case 1: {
                this.onFirstKey(keyCode);
                break;
            }
            case 2: {
                this.onMusicKey(keyCode);
                break;
            }
            case 3: {
                this.onIdleKey(keyCode);
                break;
            }
            case 4: {
                this.onAnimKey(keyCode);
                break;
            }
            case 5: {
                this.onSelectKey(keyCode);
                break;
            }
            case 6: {
                this.onSoundKey(keyCode);
                break;
            }
            case 7: {
                this.onHelpKey(keyCode);
                break;
            }
            case 8: {
                this.onAboutPageKey(keyCode);
                break;
            }
            case 9: {
                this.onRankKey(keyCode);
                break;
            }
            case 10: {
                this.onNoSaveKey(keyCode);
                break;
            }
            case 11: {
                this.onMoreGamesKey(keyCode);
                break;
            }
            case 12: {
                this.onOverwriteConfirmKey(keyCode);
                break;
            }
            case 13: {
                this.onEmptyKey(keyCode);
                break;
            }
            case 20: {
                this.onBlankKey(keyCode);
                break;
            }
            case 21: {
                this.onRecommendKey(keyCode);
                break;
            }
        }
    }

    // draws the screen belonging to the current state
    protected void paint(final ScreenGraphics g) {
        // Some draw methods change the state themselves (state 1 at once, state 0 when the prompt
        // finishes, state 3 when the animation ends), so these screens can advance without any
        // key.
        switch (this.previousState) {
            case 0: {
                this.drawSoundPrompt(g);
                break;
            }
            case 1: {
                this.drawTitleFrame(g);
                break;
            }
            case 2: {
                this.drawMusicScreen(g);
                break;
            }
            case 3: {
                this.drawIntro(g);
                break;
            }
            case 4: {
                this.drawAnimatedTitle(g);
                break;
            }
            case 5: {
                this.drawSelectionFrame(g);
                break;
            }
            case 6: {
                this.drawSoundMenu(g);
                break;
            }
            case 7: {
                this.drawHelp(g);
                break;
            }
            case 8: {
                this.drawAbout(g);
                break;
            }
            case 9: {
                this.drawRank(g);
                break;
            }
            case 10: {
                this.drawNoSave(g);
                break;
            }
            case 11: {
                this.drawMoreGames(g);
                break;
            }
            case 12: {
                this.drawOverwriteConfirm(g);
                break;
            }
            case 13: {
                this.drawEmpty(g);
                break;
            }
            case 20: {
                this.drawBlank(g);
                break;
            }
            case 21: {
                this.drawRecommend(g);
                break;
            }
        }
    }
}
