/*
 * Switches the game between a pause state (0), a loading transition (1), the title menu (2),
 * battle (3) and an overlay (4), which are held in the static `state`. Key, update, afterPaint and
 * paint calls are routed by `state` to GameMain, TitleScreen or ScreenHelper. A screen change goes
 * through requestState, which enters state 1. Each later update then runs one step of
 * advanceTransition, which releases the old screen, builds the new one and fills the progress bar
 * before setting the target state. init must run first because it sets the canvas and helper that
 * every dispatch uses. A separate tile-wipe animation, driven by transitionPhase, is drawn over
 * the menu only.
 */
import game.lib.world.GameState;
import game.lib.core.ResourceLoader;
import game.lib.core.ScreenGraphics;
import game.lib.core.TileLayer;

public class GameScreen {
    private ScreenHelper helper;
    public GameCanvas canvas;
    public TitleScreen menuScreen;
    public GameMain battleScreen;
    /**
     * Static, so one value is shared by all instances; it starts at 0, and init moves it to 1 on
     * its way to the menu.
     */
    private static byte state;
    static final byte STATE_SCENE = 0;
    static final byte STATE_TRANSITION = 1;
    static final byte STATE_MENU = 2;
    static final byte STATE_BATTLE = 3;
    static final byte STATE_SUB = 4;
    Level level;
    static TileLayer textBox;
    static TileLayer noticeBox;
    /**
     * The state that was active when requestState ran; phase 1 of advanceTransition releases it.
     */
    private byte previousState = 0;
    /**
     * Target of the running transition; phase 2 builds it, and phase 4 copies it into state.
     */
    private byte pendingState = 0;
    /**
     * Step counter for advanceTransition (0 to 4); requestState resets it to 0.
     */
    private byte phase = 0;
    private int progress = 0;
    /**
     * Upper bound for progress, read once from GameState when the object is built.
     */
    private final int maxProgress = GameState.loadProgressMax;
    private boolean finished = false;
    /**
     * The state that pause left; leavePause puts it back.
     */
    private byte nextState = 0;
    /**
     * Where hideOverlay returns; showOverlay always sets it to 3, so the overlay returns to battle
     * wherever it was opened.
     */
    private byte resumeState = 0;
    /**
     * Set by pause and cleared by clearSuspended; while it is set, leavePause does nothing.
     */
    private boolean suspended = false;
    public static final byte TYPE_0 = 0;
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_4 = 4;
    public static final byte TYPE_5 = 5;
    public static final byte TYPE_6 = 6;
    public static final byte PHASE_NONE = -1;
    public static boolean swapKeys = true;
    public static final byte PHASE_IN = 0;
    public static final byte PHASE_HOLD = 1;
    public static final byte PHASE_OUT = 2;
    private final byte modeIdle = 0;
    private final byte modeRun = 1;
    private final byte modeStop = 2;
    private final byte modeNone = -1;
    /**
     * Wipe animation: the type picks the drawing, the phase is -1 for none, 0 for in, 1 for hold
     * and 2 for done, and size goes to g.setLimit; tileSize is the grid cell and tileCount is the
     * current square side or bar counter.
     */
    private byte transitionType = 0;
    private byte transitionPhase = PHASE_NONE;
    private int transitionSize = 0;
    private byte tileSize = 0;
    private byte tileCount = 0;

    public GameScreen() {
    }

    /**
     * Any exception is printed and swallowed, so a failure can leave level unset or left from a
     * previous call.
     */
    public void startLevel() {
        try {
            GameState.reset();
            GameState.loaded = true;
            this.level = new Level();
            GameState.game.setLevel(this.level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads this.canvas.midlet at the end, so canvas must already be set; an exception skips every
     * step after it.
     */
    public void loadResources() {
        try {
            ResourceLoader.setBasePath("/da/");
            ResourceLoader.loadFile("pt.plte");
            GameState.reset();
            GameState.loaded = true;
            this.level = new Level();
            GameState.game.setLevel(this.level);
            textBox = new TileLayer();
            TileLayer.init(GameCanvas.colorPalette, 15, 15);
            noticeBox = new TileLayer();
            TileLayer.init(GameCanvas.colorPalette, 15, 15);
            TitleScreen.menuStrings = TileLayer.loadStrings("/string/menu.str");
            GameLoader.initGame(this.canvas.midlet, this.canvas.midlet.display, this.canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * canvas is assigned before loadResources because that method dereferences it. state is still
     * 0 here, so the transition to the menu releases nothing in phase 1.
     */
    protected void init(GameCanvas canvas) {
        try {
            this.canvas = canvas;
            loadResources();
            this.helper = new ScreenHelper();
            this.helper.attachScene(this);
            requestState((byte) 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down helper, menu and battle in that order, calling onShow on the helper before
     * dropping it, then frees the global state and loaded resources.
     */
    protected void destroy() {
        if (this.helper != null) {
            this.helper.onShow();
            this.helper = null;
        }
        if (this.menuScreen != null) {
            this.menuScreen.stop();
            this.menuScreen = null;
        }
        if (this.battleScreen != null) {
            this.battleScreen.stop();
            this.battleScreen = null;
        }
        GameState.releaseAll();
        ResourceLoader.release();
    }

    /**
     * The menu receives key presses only; releases and repeats reach only battle or the helper
     * (states 0 and 1).
     */
    protected void handleKeyPress(int key) {
        if (state == 3) {
            this.battleScreen.keyPressed(key);
        } else if (state == 2) {
            this.menuScreen.keyPressed(key);
        } else if (state == 0 || state == 1) {
            this.helper.onSoftKey(key, state);
        } else if (state == 4) {
            this.helper.handleKey(key);
        }
    }

    protected void handleKeyRelease(int key) {
        if (state == 3) {
            this.battleScreen.keyReleased(key);
        } else if (state == 0 || state == 1) {
            this.helper.onKeyReleased(key, state);
        }
    }

    protected void handleKeyRepeat(int key) {
        if (state == 3) {
            this.battleScreen.keyRepeated(key);
        } else if (state == 0 || state == 1) {
            this.helper.onKeyRepeat(key, state);
        }
    }

    /**
     * In state 1 the helper acts first, then the transition advances one phase; states 2 and 4 do
     * nothing here.
     */
    protected void update() {
        if (state == 3) {
            this.battleScreen.logic();
        } else if (state == 0) {
            this.helper.onAction(state);
        } else if (state == 1) {
            this.helper.onAction(state);
            advanceTransition();
        }
    }

    protected void afterPaint() {
        if (state == 3) {
            this.battleScreen.checkEvents();
        } else if (state == 0 || state == 1) {
            this.helper.onKeyRepeatAction(state);
        }
    }

    /**
     * In the menu state the wipe animation is drawn over the menu, and this is the only place it
     * is drawn.
     */
    protected void paint(ScreenGraphics g) {
        if (state == 3) {
            this.battleScreen.paint(g);
        } else if (state == 2) {
            this.menuScreen.paint(g);
            drawTransition(g);
        } else if (state == 0) {
            this.helper.paintButtons(g);
        } else if (state == 1) {
            this.helper.paintProgress(g, progress, this.maxProgress);
        } else if (state == 4) {
            this.helper.paintOverlay(g);
        }
    }

    public void onMenuHide() {
        if (state == 2) {
            requestState((byte) 3);
        }
    }

    public void onMenuShow() {
        if (state == 3) {
            requestState((byte) 2);
        }
    }

    /**
     * Requests battle while already in battle. hideBattle then keeps GameMain but releases the
     * stage, and showBattle reuses it and calls update, which reloads battle in place.
     */
    public void onBattleHide() {
        if (state == 3) {
            requestState((byte) 3);
        }
    }

    /**
     * Switches at once without a transition, so no screen is released or built.
     */
    public void showOverlay() {
        this.resumeState = 3;
        state = 4;
        if (TitleScreen.menuMusicOn) {
            TitleScreen.stopMusic();
        }
    }

    public void hideOverlay() {
        if (state == 4) {
            state = this.resumeState;
            if (TitleScreen.menuMusicOn) {
                TitleScreen.startMusic();
            }
        }
    }

    public void exit() {
        GameCanvas.running = false;
    }

    /**
     * Only resumes after clearSuspended has run, and only while state is 0.
     */
    public void leavePause() {
        if (!this.suspended && state == 0) {
            state = this.nextState;
            if (TitleScreen.menuMusicOn) {
                TitleScreen.startMusic();
            }
            System.out.println(",,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,");
        }
    }

    /**
     * Only records the request; the actual switch happens over the following update calls through
     * advanceTransition.
     */
    private void requestState(byte target) {
        this.previousState = state;
        this.pendingState = target;
        this.phase = 0;
        this.progress = 0;
        state = 1;
    }

    /**
     * The menu is rebuilt on every activation, while battle may reuse an existing GameMain.
     */
    private void activateState(byte target) {
        if (target == 2) {
            this.menuScreen = new TitleScreen();
            this.menuScreen.start(this);
        } else if (target == 3) {
            showBattle();
        }
    }

    private void releaseState(byte target) {
        if (target == 2) {
            if (this.menuScreen != null) {
                this.menuScreen.stop();
                this.menuScreen = null;
            }
        } else if (target == 3) {
            hideBattle();
        }
    }

    /**
     * Stops short of the last tenth of the bar, leaving it for advanceTransition. With maxProgress
     * 100 the limit is 90, so progress 85 plus 10 is ignored while 85 plus 4 is accepted and
     * repaints.
     */
    public void advanceProgress(int amount) {
        if (this.progress + amount < this.maxProgress - (this.maxProgress / 10)) {
            this.progress += amount;
            refreshCanvas();
        }
    }

    private void refreshCanvas() {
        this.canvas.refresh();
    }

    // One step per call: stop music, release the old screen, create the new one, then fill the progress bar and switch.
    private void advanceTransition() {
        if (this.phase == 0) {
            if (TitleScreen.menuMusicOn) {
                TitleScreen.stopMusic();
                TitleScreen.releaseMusic();
            }
            this.phase = 1;
        } else if (this.phase == 1) {
            // The garbage collector is run after the release and again after the build, to free
            // the old screen before the new one is allocated.
            releaseState(this.previousState);
            System.gc();
            this.phase = 2;
        } else if (this.phase == 2) {
            activateState(this.pendingState);
            System.gc();
            this.phase = 3;
        } else if (this.phase == 3) {
            // Together with the increment below, progress grows by 11 per call. With max 100 and
            // no advanceProgress calls, progress is 3 on entry, so the values run 14, 25 … 91 and
            // then 101, which is clamped to 100 and sets phase 4 after nine calls.
            this.progress += 10;
            if (this.progress >= this.maxProgress) {
                this.phase = 4;
            }
        } else if (this.progress >= this.maxProgress && this.phase == 4) {
            // Leaving state 1 stops these calls until the next requestState; barWipe is set for
            // every target except the menu.
            state = this.pendingState;
            if (state != 2) {
                GameCanvas.barWipe = true;
            }
            if (!this.finished) {
                this.finished = true;
            }
            if (TitleScreen.menuMusicOn) {
                TitleScreen.startMusic();
            }
        }
        // The final clamp keeps the value passed to paintProgress within maxProgress.
        this.progress++;
        if (this.progress > this.maxProgress) {
            this.progress = this.maxProgress;
        }
    }

    /**
     * GameMain is created and started only once; update runs on each activation.
     */
    private void showBattle() {
        if (this.battleScreen == null) {
            this.battleScreen = new GameMain();
            this.battleScreen.start(this);
        }
        this.battleScreen.update();
    }

    private void hideBattle() {
        // Going to the menu destroys the battle screen; staying in battle keeps it and only releases
        // the stage.
        if (this.pendingState == 2) {
            if (this.battleScreen != null) {
                this.battleScreen.tickActors();
                this.battleScreen.stop();
                this.battleScreen = null;
            }
        } else if (this.pendingState == 3 && this.battleScreen != null) {
            // tickActors runs on both branches before anything is released.
            this.battleScreen.tickActors();
            GameState.stage.release();
        }
    }

    /**
     * States 0 and 4 only stop the music. States 1 to 3 save state into nextState and park in 0. A
     * pause during a transition keeps phase and progress, so resuming continues at the same step.
     */
    protected void pause() {
        switch (state) {
            case 0:
                if (TitleScreen.menuMusicOn) {
                    TitleScreen.stopMusic();
                    return;
                }
                return;
            case 1:
            case 2:
            case 3:
                if (TitleScreen.menuMusicOn) {
                    TitleScreen.stopMusic();
                }
                // In battle with menu music off, a game value of 1 at the current slot and index
                // is reset to 0.
                if (state == 3 && !TitleScreen.menuMusicOn && GameState.game.getValue(GameState.slot, GameState.index) == 1) {
                    GameState.game.setValue(GameState.slot, GameState.index, (byte) 0);
                }
                // Saves the running state so leavePause can restore it after clearSuspended.
                this.nextState = state;
                state = 0;
                this.suspended = true;
                return;
            case 4:
                if (TitleScreen.menuMusicOn) {
                    TitleScreen.stopMusic();
                    return;
                }
                return;
            default:
                return;
        }
    }

    protected void clearSuspended() {
        if (this.suspended) {
            this.suspended = false;
        }
    }

    /**
     * The clip is set before any painting. PHASE_NONE (-1) here means no layer, and the front
     * layer is painted before the back one.
     */
    public void paintLayers(ScreenGraphics g, byte layerA, byte layerB, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        if (layerA != PHASE_NONE) {
            paintLayer(g, layerA, true, x, y, w, h);
        }
        if (layerB != PHASE_NONE) {
            paintLayer(g, layerB, false, x, y, w, h);
        }
    }

    public void paintLayer(ScreenGraphics g, byte layer, boolean front, int x, int y, int w, int h) {
        // When swapKeys is false the left and right painters swap roles between the
        // front and back layer.
        if (swapKeys) {
            if (front) {
                this.helper.paintLeftSoftKey(g, layer, x, y, w, h);
            } else {
                this.helper.paintRightSoftKey(g, layer, x, y, w, h);
            }
        } else if (front) {
            this.helper.paintRightSoftKey(g, layer, x, y, w, h);
        } else {
            this.helper.paintLeftSoftKey(g, layer, x, y, w, h);
        }
    }

    /**
     * Starts with the in phase and a full tile size, so the squares or bars shrink.
     */
    public void startTransition(byte type, int size) {
        this.transitionType = type;
        this.transitionSize = size;
        this.transitionPhase = 0;
        setupForward(this.transitionType);
    }

    /**
     * Starts in the hold phase with tileCount 0, so the squares or bars grow.
     */
    public void startTransitionOut(byte type, int size) {
        this.transitionType = type;
        this.transitionSize = size;
        this.transitionPhase = 1;
        setupBackward(this.transitionType);
    }

    public boolean hasTransition() {
        return this.transitionPhase != PHASE_NONE;
    }

    /**
     * Runs once per menu frame and advances the animation one step per call.
     */
    private void drawTransition(ScreenGraphics g) {
        switch (this.transitionPhase) {
            case 0:
                drawPhaseIn(g);
                return;
            case 1:
                drawPhaseHold(g);
                return;
            case 2:
                drawPhaseDone(g);
                return;
            default:
                return;
        }
    }

    private void drawPhaseIn(ScreenGraphics g) {
        switch (this.transitionType) {
            case 0:
                drawType0(g);
                return;
            case 1:
                drawType1(g);
                return;
            case 2:
                drawType2(g);
                return;
            default:
                return;
        }
    }

    private void drawPhaseHold(ScreenGraphics g) {
        switch (this.transitionType) {
            case 0:
                drawType0Hold(g);
                return;
            case 1:
                drawType1Hold(g);
                return;
            case 2:
                drawType2Hold(g);
                return;
            default:
                return;
        }
    }

    /**
     * Phase 2 stays set until a new transition starts, so the limit is applied on every menu
     * frame.
     */
    private void drawPhaseDone(ScreenGraphics g) {
        g.setLimit(this.transitionSize);
    }

    /**
     * Switches on the transitionType field, which both callers set to the argument first; type 0
     * leaves the tile fields unchanged.
     */
    private void setupForward(int value) {
        switch (this.transitionType) {
            case 1:
                this.tileSize = 16;
                this.tileCount = 16;
                return;
            case 2:
                this.tileSize = 16;
                this.tileCount = 32;
                return;
            default:
                return;
        }
    }

    private void setupBackward(int value) {
        switch (this.transitionType) {
            case 1:
                this.tileSize = 16;
                this.tileCount = 0;
                return;
            case 2:
                this.tileSize = 16;
                this.tileCount = 0;
                return;
            default:
                return;
        }
    }

    /**
     * Type 0 finishes in a single frame and calls onLoad at once.
     */
    private void drawType0(ScreenGraphics g) {
        this.transitionPhase = PHASE_NONE;
        this.helper.onLoad();
    }

    /**
     * Applies the limit, enters phase 2 and calls onUpdate in one frame.
     */
    private void drawType0Hold(ScreenGraphics g) {
        g.setLimit(this.transitionSize);
        this.transitionPhase = 2;
        this.helper.onUpdate();
    }

    // Grid of squares shrinking towards their cell centres.
    private void drawType1(ScreenGraphics g) {
        int col = 0;
        // The <= bounds add one extra column and row to cover any leftover width. Example with
        // tileSize 16 and tileCount 16: the cell at column 0 is filled from x = 8 - 8 = 0 with
        // side 16, which is the whole cell.
        while (col <= g.getWidth() / this.tileSize) {
            for (int row = 0; row <= g.getHeight() / this.tileSize; row++) {
                g.fillRect((this.tileSize / 2) + (col * this.tileSize) - (this.tileCount / 2), (this.tileSize / 2) + (row * this.tileSize) - (this.tileCount / 2), this.tileCount, this.tileCount);
            }
            col++;
        }
        // Sides go 16, 14 … 0, so nine frames are drawn before the drop to -2 ends the wipe.
        this.tileCount = (byte) (this.tileCount - 2);
        if (this.tileCount < 0) {
            this.transitionPhase = PHASE_NONE;
            this.helper.onLoad();
        }
    }

    // Grid of squares growing from their cell centres.
    private void drawType1Hold(ScreenGraphics g) {
        int col = 0;
        while (col <= g.getWidth() / this.tileSize) {
            for (int row = 0; row <= g.getHeight() / this.tileSize; row++) {
                g.fillRect((this.tileSize / 2) + (col * this.tileSize) - (this.tileCount / 2), (this.tileSize / 2) + (row * this.tileSize) - (this.tileCount / 2), this.tileCount, this.tileCount);
            }
            col++;
        }
        // Sides go 0, 2 … 16; the next step to 18 exceeds tileSize and ends the hold after nine
        // frames.
        this.tileCount = (byte) (this.tileCount + 2);
        if (this.tileCount > this.tileSize) {
            this.transitionPhase = 2;
            this.helper.onUpdate();
        }
    }

    // Vertical bars from the right edge, narrowing column by column.
    private void drawType2(ScreenGraphics g) {
        // Column col is drawn only while tileCount - 8 > col, with width tileCount - col. At
        // tileCount 32 column 0 is 32 wide from W - 16, and column 5 is 27 wide from W - 96.
        for (int col = 0; col < g.getWidth() / this.tileSize; col++) {
            if (this.tileCount - (this.tileSize >> 1) > col) {
                g.fillRect(g.getWidth() - (col * this.tileSize) - this.tileSize, 0, this.tileCount - col, g.getHeight());
            }
        }
        // Starting from 32 and falling by 1, the wipe ends after 32 frames.
        this.tileCount = (byte) (this.tileCount - 1);
        if (this.tileCount <= 0) {
            this.transitionPhase = PHASE_NONE;
            this.helper.onLoad();
        }
    }

    // Vertical bars from the right edge, widening column by column.
    private void drawType2Hold(ScreenGraphics g) {
        for (int col = 0; col < g.getWidth() / this.tileSize; col++) {
            // From tileCount 0, nothing is drawn until the count passes 8, because column 0 needs
            // tileCount - 8 > 0.
            if (this.tileCount - (this.tileSize >> 1) > col) {
                g.fillRect(g.getWidth() - (col * this.tileSize) - this.tileSize, 0, this.tileCount - col, g.getHeight());
            }
        }
        // Stops when the count reaches 32 (tileSize × 2), after 32 frames.
        this.tileCount = (byte) (this.tileCount + 1);
        if (this.tileCount >= this.tileSize << 1) {
            this.transitionPhase = 2;
            this.helper.onUpdate();
        }
    }
}
