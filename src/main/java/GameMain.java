/*
 * Runs the play side of the game: it loads resources and save data, sets up each stage, sends keys
 * and painting through two switches (inputMode, then gameState), and draws the HUD, menus, status
 * pages, shop, mini map, death screen and payment prompts. Most state is static and shared, so
 * painters, key handlers and the payment flow work through fields such as gameState, actionKind,
 * flagNoRun and the flag arrays. start builds the inventory before anything adds to it and sets
 * sceneLoaded so the first update skips its stage tick. Some paint methods also compute values
 * that key handlers use later, such as buyCost, shopTotal and compoundCell.
 */
import java.io.IOException;
import java.util.Vector;

import game.lib.core.ScreenGraphics;
import game.lib.core.ResourceLoader;
import game.lib.core.SaveStore;
import game.lib.core.TileLayer;
import game.lib.data.gfx.ImageBank;
import game.lib.data.item.CompoundMap;
import game.lib.data.item.Inventory;
import game.lib.data.item.ItemData;
import game.lib.data.item.ItemMap;
import game.lib.data.task.TaskLog;
import game.lib.world.Camera;
import game.lib.world.GameState;
import game.lib.world.Randomizer;

public class GameMain{

	SmsPaymentScreen canvas;

	/**
	 * These four are the purchase switches kept in the XXGSMS record. grantPurchase sets flagSound
	 * for kind 0, flagMusic for kind 1, flagCheat for kind 3 and flagGoto for kind 6, and
	 * saveSettings writes them in that order.
	 */
	static boolean flagSound;
	static boolean flagMusic;
	static boolean flagCheat;
	static boolean flagGoto;
	static boolean flagU;

	/**
	 * Loaded by loadImages and dropped by releaseImages; paintFloatingTexts indexes it by
	 * FloatText.kind, and paintHint uses entry 11.
	 */
	short[][] cueStrings;									//提示字符串

	int shakeX;
	byte shakeY;
	boolean showHint = true;
	boolean hintShown;
	boolean hintBlink;
	int hintTimer;

	/**
	 * One row per actor index of layer 1, filled by setupMonster, which writes only columns 0 to
	 * 5. With 50 rows, layer 1 can hold at most 50 actors when setupLevelTier walks it.
	 */
	static int[][] sceneStats= new int[50][7];

	static byte menuState								= 0;
	/**
	 * Multiplier that setupLevelTier picks from the stage (1, 2, 4, 6 or 8) and passes to
	 * setupMonster.
	 */
	static byte levelTier							= 1;
	static int mapIndex;

	final static byte STATE_0						= (byte)0;
	final static byte STATE_1						= (byte)1;
	final static byte STATE_2						= (byte)2;
	final static byte STATE_3						= (byte)3;
	final static byte STATE_4						= (byte)4;
	final static byte STATE_5						= (byte)5;
	final static byte STATE_6						= (byte)6;

	boolean sceneNameShowing;
	short[][] 										sceneNames;	//保存场景名字
	int       			  			 sceneTimer;

    /**
     * paintCombo clears both after 100 frames and resetCombo clears them on each stage setup; each
     * first folds comboScore into IDX_COMBO_MAX.
     */
    static int comboTimer;									//连击计时器
    static int comboScore;								    //连击分数

	/**
	 * Target health bar state read by paintTargetBar. targetHealthMax is the divisor of the bar
	 * width, and targetBarTimer counts frames until the bar hides at 100.
	 */
	static boolean targetBarShown;
	static byte targetType;
	static int targetHealth;

	static int targetHealthMax;
	static byte targetBarTimer;

	//小地图数据：区域矩形、标记点、当前位置
	int hotspots[][], hotspotsA[][];
	/**
	 * Each row is {x, y, width, height, kind} in mini-map pixels. setMapPage replaces all three
	 * arrays together, and hotspotsB holds one marker per stage of the current region, picked by
	 * mapPage.
	 */
	int hotspotsB[][];
	/**
	 * Width and height of the current region's map; scrollMap keeps scrollX and scrollY within
	 * these minus the view size.
	 */
	int mapSize[];
	/**
	 * Offset of the current stage inside its region, used as the row of hotspotsB that blinks.
	 */
	int mapPage;

	//小地图的视图数据
    int scrollX;
    int scrollY;
    /**
     * Size of the clip window that paintMap draws into; scrolling stops at the map size minus this
     * size.
     */
    int viewWidth 								= 120;
    int viewHeight 								= 90;

    /**
     * Held scroll directions: set on press or repeat and cleared on release by the map key
     * handlers. Index 0 raises scrollY, 1 lowers it, 2 lowers scrollX and 3 raises it.
     */
    boolean scrollDir[] = new boolean[4];

	/**
	 * Entry 0 is drawn as the title, entry 1 fills the scrolling text box, and entries 2 to 4 are
	 * the three answers that answerIndex cycles over.
	 */
	static short questionStrings[][];
	static int answerIndex;
	static boolean flagQuestion;
	static boolean flagDoor;
	static boolean flagBoss;
	static boolean flagEnd;

	/**
	 * Save screen step: 0 asks, 1 writes the save during the next paint, 2 reports it. The key
	 * handler resets subSelect together with it.
	 */
	int subState;
	int subSelect;
	int subFrame;
	static short shopStrings[][];   			//商店需要的字符串
	/**
	 * 1 shows the buy list and 2 the sell list. openShop starts at 1, and any other value draws
	 * nothing.
	 */
	static int shopState = 0;
	static int shopSelect = 0;

	byte shopCount = 1;	 						//卖物品交易中的数量
	/**
	 * Sale total worked out by paintSell while shopPhase is 1. sellKeyPressed credits this stored
	 * value, so it matches the count on the last painted frame.
	 */
	int shopTotal = 0;
	/**
	 * Sell dialog step: 0 browse, 1 choose the count, 2 confirm, 3 sold message.
	 */
	byte shopPhase = 0;

	byte buyCount = 1;	 						//买物品交易中的数量
	int buyCost = 0;							//买物品钱的数量
	/**
	 * Counts purchases refused for lack of gold. After more than two, dismissing the refusal opens
	 * payment kind 4 when GameLoader.state is not 0.
	 */
	byte buyFails = 0;
	/**
	 * Buy dialog step: 0 browse, 1 choose the count, 2 bought message, 3 refused message.
	 */
	byte buyPhase = 0;

	short helpStrings[][]; 						//帮助字符串
	short heroStrings[][]; 						//英雄人物状态字符串
	short taskNames[][]; 						//任务名字符串
	short taskDescs[][]; 						//任务说明字符串

	/**
	 * Status page shown by paintStatus, 0 to 5. menuSub is 1 while the cursor is inside the page-2
	 * grid, where formRow moves.
	 */
	int menuRow;
	int menuSub;

	/**
	 * Counts 0 to 100 and wraps. The list cursors shift left by 2 pixels whenever animTick % 4 is
	 * 3, which makes them wobble.
	 */
	int animTick;
	/**
	 * Frame sheets set by loadImages; loadImage leaves an entry null when its load fails.
	 */
	ResourceLoader itemIcons;
	ResourceLoader curseIcons;
	ResourceLoader[] numberImages;
	/**
	 * Scratch recipe index. paintStatus ends page 4 by setting it to compoundMap.getScrollIndex(),
	 * and statusKeyPressed crafts that recipe on confirm.
	 */
	int compoundCell;
	int cellIndex;
	int cellValue;

	/**
	 * Pop-up flags for status pages 1 and 4: msgNoMoney is the refusal (stat already full or
	 * ingredients missing), msgDone the success note and msgConfirm the replace-equipment
	 * question. While one is set, page switching and list moves are blocked.
	 */
	boolean msgNoMoney;
	boolean msgDone;
	boolean msgConfirm;

	/**
	 * Index of the task shown on status page 3.
	 */
	byte mainSelect 					= 0;
	/**
	 * Cursor in the page-2 grid, 0 to 6: cells 0 to 3 form the top row, 4 and 5 the middle row and
	 * 6 the bottom.
	 */
	byte formRow;
	/**
	 * x, y pairs per formRow, relative to the panel; formRow 5 reads entries 10 and 11, giving
	 * (103, 99).
	 */
	int []formPos					= new int[]{38,58,67,58,97,58,127,58,63,99,103,99,82,140};
	/**
	 * Pause menu page: 0 main list, 1 purchase list, 2 music toggle, 3 help, 4 exit prompt.
	 * cursorIndex indexes keyMap, and cursorSub selects one of the four purchase rows.
	 */
	byte cursorState;
	byte cursorIndex;
	byte cursorSub;

	static byte frame15 							= 0;	// 帧计时，满15帧进1秒
	/**
	 * saveGame and loadGame store and restore these three; resetFlags zeroes them for a new game.
	 */
	static byte frameSec 							= 0;	// 秒计时
	static byte frameMin							= 0;	// 分计时，循环
	static byte frameHour							= 0;	// 时计时，不循环

	/**
	 * Ten saved switches. Entry 6 is set together with IDX_CASH whenever flagSound holds, and
	 * status page 5 indexes this array by an item's field 4.
	 */
	static boolean flagTable[]					= new boolean[10];

	/**
	 * Read by setupLevelTier: flagDone[k] opens the layer-1 actor tagged k + 1, and flagUnlock[n]
	 * from 1 up opens tag 50 + n and hides tag 100 + n. resetLevel clears only flagUnlock;
	 * resetFlags clears both.
	 */
	static boolean flagUnlock[]						= new boolean[50];
	static boolean flagDone[]							= new boolean[50];
	/**
	 * Created in loadResources as new Inventory(100, 3), which has to happen before resetFlags,
	 * loadStats or the shop code use it.
	 */
	public static Inventory playerMap;

	static int savedX; //最后的坐标
	static int savedY; //最后的坐标y
	static byte savedScene;	//存档地图
	static byte savedSub;	//存档子场景

	/**
	 * When true, standing on an exit requests a scene change in checkTriggers. When false, exits
	 * do nothing except on stages 6 and 23, where they open a payment offer.
	 */
	static boolean flagNoRun					= true;		//游戏是否可以走动

	static ImageBank imageBank;
	/**
	 * Queues of FloatText entries that paintFloatingTexts draws and ages; an entry is dropped once
	 * its age passes 20.
	 */
	static Vector pending = new Vector();
	static Vector pendingAux = new Vector();

	Dialog dialog;			//对话框
	/**
	 * loadItemMap replaces this from one of several files, so it holds curses, achievements or
	 * shop stock depending on the last call.
	 */
	static ItemMap curseMap;
	CompoundMap compoundMap;

	public static GameStats     stats;
	static GameScreen gameScreen;

	/**
	 * 0 sends keys, logic and painting to play, and 1 to the pause screen.
	 */
	private byte inputMode = 0;
	private final byte keyUp = 0;
	private final byte keyDown = 1;
	private boolean sceneLoaded = false;
	/**
	 * Highlighted pause entry (0 to 3) and the pause page it opened; pauseRow 0 is the list
	 * itself.
	 */
	private byte pauseSel = 0;
	private byte pauseRow = 0;

	/**
	 * Current play sub-state, one of the constants below, switched on by paintGame and
	 * gameKeyPressed. setState also freezes or thaws actors, while update and closePayment assign
	 * it directly.
	 */
	public static byte gameState               = 0;
	public static final byte statePlay              = 0;
	public static final byte stateMenu              = 1;
	public static final byte stateStatus            = 2;
	public static final byte stateBoss              = 3;
	public static final byte stateStory             = 4;
	public static final byte stateSave              = 5;
	public static final byte stateShop              = 6;
	public static final byte stateQuestion          = 7;
	public static final byte stateMap               = 8;
	public static final byte stateDie               = 9;
	public static final byte stateEnding            = 10;
	public static final byte statePayment           = 11;

	static boolean exitOfferShown;

    /**
     * Filled by openMenu: each slot maps a menu row to an action code (0 resume, 1 purchases, 2
     * music, 3 help, 4 exit). Code 5 is present only when GameLoader.state is 2.
     */
    byte[] keyMap;
	final byte keyLeft    = 0;
	final byte keyRight   = 1;
	final byte keyFire    = 2;
	final byte keyBomb    = 3;
	final byte keyJump    = 4;
	final byte keyPause   = 5;

	ResourceLoader extraEntryImage;
	/**
	 * Copied from the stage on each update. paintWeather draws particles for kinds 1 to 3 and
	 * rewrites weatherName to match.
	 */
	public static int weatherKind = 0;
	public static String weatherName = "\u6a31\u82b1";

	/**
	 * Only step 0 is painted or handled.
	 */
	int dieStep	= 0;
	static short[][] dieStrings;
	/**
	 * 0 is the offer page and 1 the send screen driven by GameLoader.engine; resetPayment returns
	 * it to 0.
	 */
	static byte paymentStep;

	/**
	 * Set after repeated cancelled purchases. While true, gameKeyPressed sends every key to
	 * noticeKeyPressed.
	 */
	static boolean noticeShown;

	static byte cancelCount 								= 2;

	/**
	 * While true, the purchase list draws paintFullNotice on top, and only key 13 is handled,
	 * which clears it.
	 */
	boolean flagTalk;

    /**
     * Selects the purchase offer. It is set before each openPayment and read by paintPayment,
     * afterPaymentCancel and grantPurchase; 0 and 1 come from stage exits, 3 to 6 from the menus
     * and the shop.
     */
    static int actionKind;
    static byte nextState;


	public GameMain() {

	}


	/**
	 * Puts play state back to defaults and reads the saved purchase switches before start chooses
	 * between continuing and a new game. A missing or unreadable XXGSMS record only prints a
	 * message, so the four flags keep their current values. flagDone is left alone here: a new
	 * game clears it in resetFlags and a continued game overwrites it in loadGame.
	 */
	public void resetLevel(){

		// 初始化缺省游戏状态
		inputMode = 0;
		gameState        = 0;
		frame15       = 0;
		flagNoRun            = true;
		mainSelect        = 0;
		menuRow = 0;
		menuSub = 0;
		animTick = 0;
		msgNoMoney = false;
		msgDone = false;
		msgConfirm = false;
		flagQuestion = false;
		flagDoor     = false;
		flagBoss     = false;
		flagEnd      = false;
		targetBarShown       = false;
		sceneNameShowing   = false;
		GameStats.flagHud = false;

		Level.newFlag             = false;
		Level.initFlag             = false;
		Level.effectFlag         		   = false;
		Level.extraFlag         	   = false;
		Level.counter         = 0;
		Level.timer        = 0;
		Level.targetIndex          = -1;
		Level.phase       = 0;

        try{
			System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~\u5173\u5361\u6fc0\u6d3b\uff0c\u53cc\u500d\u7ecf\u9a8c!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    		SaveStore.open("XXGSMS");
		    if(SaveStore.exists("XXGSMS")){
		    	loadSettings();
				 System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~\u5173\u5361\u6fc0\u6d3b\uff0c\u53cc\u500d\u7ecf\u9a8c~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		     }
		     SaveStore.close();
		}catch(Exception e){
			System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~\u5173\u5361\u6fc0\u6d3b\uff0c\u53cc\u500d\u7ecf\u9a8c");
		}

		// 加载字符串

		heroStrings  = TileLayer.loadStrings("/string/heroState.str");
		// These string tables stay loaded until releaseStrings. The status pages, save screen and
		// notice index heroStrings by fixed positions.
		taskNames    = TileLayer.loadStrings("/string/taskName.str");
		taskDescs    = TileLayer.loadStrings("/string/taskExplain.str");

		// Only flagUnlock is cleared; for a continued game, loadGame later fills it from the save.
		for (int i = 0; i < flagUnlock.length; i++)
			flagUnlock[i] = false;
	}

	/**
	 * New-game setup, run from start only when not continuing. It zeroes the clock and every saved
	 * flag array, gives the starting items (ten each of ids 0 and 4) and 1000 gold, then reapplies
	 * the bought switches, which live in the settings record rather than in the save.
	 */
	public void resetFlags() {
		frameSec       = 0;
		frameMin       = 0;
		frameHour      = 0;

		for (int i = 0; i < flagTable.length; i++)
			flagTable[i] = false;

		for (int i = 0; i < flagUnlock.length; i++)
			flagUnlock[i] = false;

		for (int i = 0; i < flagDone.length; i++)
			flagDone[i] = false;

		for (int i = 0; i < GameStats.flags.length; i++)
			GameStats.flags[i] = false;

	    playerMap.addItem(0, 10);
		playerMap.addItem(4, 10);

		Inventory.gold   = 1000;

		// Owning the kind-0 purchase sets IDX_CASH and flagTable[6], the same pair grantPurchase
		// sets, so a new game keeps that purchase.
		if(flagSound){
			GameStats.stats[GameStats.IDX_CASH]  = 1;
			flagTable[6] = true;
		}
		if(flagCheat){

		}
		// Owning the kind-6 purchase starts the game with the skill bar full.
		if(flagGoto){
			GameStats.stats[GameStats.IDX_SKILL]            = GameStats.stats[GameStats.IDX_SKILL_MAX];
		}

	}

	/**
	 * Use this when actors should stop or resume with the state change; direct assignments to
	 * gameState elsewhere skip the freezing.
	 */
	public static void setState(byte state) {

			// Any state other than 0 freezes actor layers 0 to 4 through freezeActors. Returning to
			// 0 unfreezes them and resets some player states.
			gameState = state;

			if (gameState == 0) {

				unfreezeActors();

				// Going back to play on stage 0 swaps the music to /game1.mid, but only while
				// music is switched on.
				if (GameState.stage.getStage() == 0) {
					if (TitleScreen.menuMusicOn) {
						TitleScreen.stopMusic();
						TitleScreen.releaseMusic();
						TitleScreen.loadMidi("/game1.mid");
						TitleScreen.startMusic();
					}
				}


			} else {

				freezeActors();

			    // Entering state 9 loads the death text into the shared text box before paintDie
			    // shows it.
			    if(gameState == 9){
					showDie();
				}else if(gameState == 11)  {

				}

			}

	}


	/**
	 * Entry point when play begins. The order matters: loadResources creates playerMap and
	 * compoundMap, resetLevel reads the settings flags, and only then is the save loaded or a new
	 * game prepared. sceneLoaded is set last so the first update skips the stage tick.
	 */
	protected void start(GameScreen canvas) {
    	gameScreen = canvas;

    	dialog = new Dialog();

		stats 			= new GameStats();

		loadResources();
		resetLevel();
		GameState.hud.setViewport(0, 0, GameState.screenWidth, GameState.screenHeight);
		GameState.hud.setFont(GameState.textAnchor, GameState.fontSpacing, 15, 15);


		try {

			GameState.init();
			TaskLog.init(100, 3, 3);

			// A continued game restores the save and the stats, then rebuilds the player actor; a
			// new game reads the start stage from the debug data and resets stats and flags.
			if (TitleScreen.continueGame) {
				loadGame();

				// loadStats overwrites gold and every GameStats.stats entry, undoing anything set
				// before it.
				loadStats();

				// The stage comes from loadGame, so loadGame has to run first.
				GameState.stage.setStage(savedScene, savedSub);

				GameState.playerSlot = 2;
				// This rebuilds the player actor at the saved coordinates after loadGame has filled
				// savedX, savedY, savedScene and savedSub. loadGame must therefore run before this
				// line.
				GameState.playerFlag = (byte)GameState.saves.addActor(2, savedX, savedY, (short)DebugData.heroType,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(short)0);
				GameState.saves.setDepth(GameState.playerSlot, GameState.playerFlag, (byte)3);
				GameState.saves.setState(GameState.playerSlot, GameState.playerFlag, (byte)0);
				// Points the HUD at the player actor in slot 2, the same call update makes on most
				// stages.
				GameState.hud.setScene(2, GameState.playerFlag);

			} else {
				DebugData.load("/gd/debug.dat");
				GameState.stage.setStage(DebugData.startStage, DebugData.startSub);

				stats.reset();

				resetFlags();

			}

			// An IOException thrown earlier in the try skips this call as well.
			loadImages();

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// Reapplied here because on a continued game loadStats has just rewritten GameStats.stats
		// from the save.
		if(flagSound){
			GameStats.stats[GameStats.IDX_CASH] = 1;
			flagTable[6] = true;
		}if(flagCheat){

		}
		if(flagGoto){
			GameStats.stats[GameStats.IDX_SKILL]            = GameStats.stats[GameStats.IDX_SKILL_MAX];
		}

		// Makes the next update skip its stage tick once.
		sceneLoaded = true;

	}

	/**
	 * Releases what start and the pages loaded, then resets and releases the stage.
	 */
	protected void stop() {
		releaseImages();
	    releaseShop();
		releaseSceneNames();
		releaseHelp();
		releaseStrings();
		stats.release();

		GameState.stage.reset();
		GameState.stage.release();
	}

    /**
     * Sets up the current stage: ticks the stage (except right after start), snaps the player onto
     * the tile grid, starts the stage's script and music, picks the mini-map page and clears
     * per-stage counters.
     */
    protected void update() {
        if (sceneLoaded) {
        	sceneLoaded = false;
        }else{

	        try{

        		GameState.stage.tick();

				// Snaps y down to a multiple of 16 and then one pixel above it: y = 37 gives 37 /
				// 16 * 16 = 32, stored as 31.
				int y =
        			GameState.saves.getY(GameState.playerSlot, GameState.playerFlag) / 16 * 16;

        		y--;

        		GameState.saves.setY(GameState.playerSlot, GameState.playerFlag, y);

        		GameState.saves.setState(GameState.playerSlot, GameState.playerFlag,(byte)0);
	        }catch(IOException ex){
	        	ex.printStackTrace();
	        }
        }


		// Per-stage choices: which script starts, whether flagNoRun lets exits change scene, and
		// how the HUD follows. Stages not listed take the final branch.
		if (GameState.stage.getStage() == 0) {


			Dialog.show(0, "Script_0", "Script_0");
			gameState = stateStory;

		} else	if (GameState.stage.getStage() == 1) {
			gameState = statePlay;
			flagNoRun = false;

			// Stage 1 sets health to 300 and gems to 150, each with an equal maximum.
			GameStats.stats[GameStats.IDX_HEALTH]          = 300;
			GameStats.stats[GameStats.IDX_HEALTH_MAX]        = 300;
			GameStats.stats[GameStats.IDX_GEMS]          = 150;
			GameStats.stats[GameStats.IDX_GEMS_MAX]          = 150;

			Dialog.show(0, "Script_1", "Script_1");
			GameState.hud.setScene(3, 0);

		} else	if (GameState.stage.getStage() == 6) {

			// Exits stay closed here so checkTriggers can offer payment kind 0; buying it sets
			// flagNoRun to true, after which the exit changes scene.
			flagNoRun = false;
			Dialog.show(0, "Script_3", "Script_3");


		}else	if (GameState.stage.getStage() == 7) {

			flagNoRun = true;
			Dialog.show(0, "Script_4", "Script_4");


		}else	if (GameState.stage.getStage() == 8) {

			flagNoRun = true;
			Dialog.show(0, "Script_5_1", "Script_5");


		}else	if (GameState.stage.getStage() == 14) {

			flagNoRun = false;
			GameState.hud.setScene(2, GameState.playerFlag);
		}else	if (GameState.stage.getStage() == 15) {

			flagNoRun = true;
			GameStats.stats[GameStats.IDX_FLAG_F] = 1;
			Dialog.show(0, "Script_8", "Script_8");
			GameState.hud.setScene(2, GameState.playerFlag);
		}else	if (GameState.stage.getStage() == 22) {

			flagNoRun = false;
			Dialog.show(0, "Script_9", "Script_9");
			GameState.hud.setScene(2, GameState.playerFlag);

		}else	if (GameState.stage.getStage() == 23) {
			// Without the kind-1 purchase and with GameLoader.state not 0, exits stay closed so
			// checkTriggers offers payment kind 1 instead of leaving.
			if (!flagMusic && GameLoader.state != 0) {
				flagNoRun = false;

				Dialog.show(0, "Script_11_0", "Script_11");
				GameState.hud.setScene(3, 0);

			} else {
				flagNoRun = true;

				Dialog.show(0, "Script_11", "Script_11");
				GameState.hud.setScene(3, 0);
			}
		}else	if (GameState.stage.getStage() == 30) {
			flagNoRun = true;
			GameState.hud.setScene(2, GameState.playerFlag);
		}else	if (GameState.stage.getStage() == 31) {
			flagNoRun = false;
			Dialog.show(0, "Script_13", "Script_13");
			GameState.hud.setScene(2, GameState.playerFlag);
		}else	if (GameState.stage.getStage() == 32) {
			flagNoRun = true;
			Dialog.show(0, "Script_15", "Script_15");
			GameState.hud.setScene(2, GameState.playerFlag);
		}else	if (GameState.stage.getStage() == 39) {

			flagNoRun = false;
			Dialog.show(0, "Script_16", "Script_16");
			GameState.hud.setScene(3, 0);
		}else	if (GameState.stage.getStage() == 40) {

			flagNoRun = true;
			Dialog.show(0, "Script_18", "Script_18");
			// Stage 40 scrolls the HUD view to x 320 instead of following an actor.
			GameState.hud.scrollTo(320, 0);
		}else	{

			flagNoRun        = true;
			GameState.hud.setScene(2, GameState.playerFlag);
		}

		// The music is reloaded only while music is enabled; loadStageMusic picks the file from
		// the stage.
		if(TitleScreen.menuMusicOn)
			loadStageMusic(GameState.stage.getStage());

		// Per-stage resets follow: monster stats, combo and target bar, hint, mini-map page, kill
		// count and exit offer. Actors are thawed here even when the story state was set above.
		setupLevelTier();
        resetCombo();
        resetHint();
        setMapPage(GameState.stage.getStage());

		Level.killCount  = 0;
		exitOfferShown  = false;
		unfreezeActors();
		weatherKind = GameState.stage.getWeather();
		GameStats.sceneNameDue = true;

	}

	/**
	 * Updates every actor slot counted by GameState.saves, in index order.
	 */
	protected void tickActors() {
		for (int i = 0; i < GameState.saves.count(); i++) {
			GameState.saves.updateActor(i);
		}
	}

	/**
	 * inputMode chooses between play handling and the pause screen; any other value drops the key.
	 * Release and repeat below use the same split.
	 */
	protected void keyPressed(int key) {
		switch (inputMode) {
		case 0:
			gameKeyPressed(key);
			break;
		case 1:
			pauseKeyPressed(key);
			break;
		default:
			break;
		}
	}

	protected void keyReleased(int key) {
		switch (inputMode) {
		case 0:
			gameKeyReleased(key);
			break;
		case 1:
			pauseKeyReleased(key);
			break;
		default:
			break;
		}
	}

	protected void keyRepeated(int key) {
		switch (inputMode) {
		case 0:
			gameKeyRepeated(key);
			break;
		case 1:
			pauseKeyRepeated(key);
			break;
		default:
			break;
		}
	}

	/**
	 * Only play mode advances the dialog script and the HUD; in pause nothing moves.
	 */
	protected void logic() {
		switch (inputMode) {
		case 0:
			Dialog.script.update();
			updateHud();
			break;
		default:
			break;
		}
	}

	/**
	 * Exit triggers are checked only in play mode and while GameStats.flagHud is false.
	 */
	protected void checkEvents() {
		switch (inputMode) {
		case 0:
			if (!GameStats.flagHud) {
				checkTriggers();
			}
			break;
		default:
			break;
		}
	}

	protected void paint(ScreenGraphics g) {
		switch (inputMode) {
		case 0:
			paintGame(g);
			break;
		case 1:
			paintPause(g);
			break;
		default:
			break;
		}
	}

	/**
	 * States 4 and 10 draw full-screen dialog over a particle effect. Every other state draws the
	 * scene back to front and then that state's own overlay on top.
	 */
	protected void paintGame(ScreenGraphics g) {
		if (gameState == 4) {
			dialog.paintScript(g);
			ParticleEffects.aniMode = 1;
			ParticleEffects.drawSnow(g, GameState.screenWidth, GameState.screenHeight);
		} else if (gameState == 10) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
			dialog.paintEnding(g);
			ParticleEffects.aniMode = 0;
			ParticleEffects.drawSnow(g, GameState.screenWidth, GameState.screenHeight);
		} else {
			// Order from back to front: HUD, actor layer 0, stats background, layer 1, stats,
			// layer 3, floating numbers, weather, bars, combo, target bar, the dialog parts, and
			// layer 4 above the dialog.
			GameState.hud.paint(g);
			GameState.saves.paintLayer(0, g);
			stats.paintBack(g);
			GameState.saves.paintLayer(1, g);
			// The stats layer is hidden while a scene change is requested or running.
			if (!SceneChange.requested && !SceneChange.running) {
				stats.paint(g);
			}
			GameState.saves.paintLayer(3, g);
			paintFloatingTexts(g);
			paintWeather(g);
			paintBars(g);
			paintCombo(g);
			paintTargetBar(g);
			dialog.paintEffects(g);
			dialog.paintPortraits(g);
			dialog.paintBubbles(g);
			dialog.paint(g);
			dialog.paintChoices(g);
			dialog.paintOverlay(g);
			GameState.saves.paintLayer(4, g);
			// The play clock (and the blinking of the map marker and the red border) advances on
			// every painted frame but those of the menu (state 1).
			if (gameState != 1) {
				// After 15 painted frames frameSec goes up by one, so 900 frames make one minute.
				frame15++;
				if (frame15 >= 15) {
					frameSec++;
					frame15 = 0;
				}
				if (frameSec >= 60) {
					frameMin++;
					frameSec = 0;
				}
				if (frameMin >= 60) {
					frameHour++;
					frameMin = 0;
				}
			}
			switch (gameState) {
			case 0:
				// With flashing set, the border shows when frame15 % 4 is 2 or 3, which is half of
				// the frames; three nested rectangles step from 0xFF0000 inward to lighter reds.
				if (GameStats.flashing && frame15 % 4 != 0 && frame15 % 4 != 1) {
					g.setRGB(16711680);
					g.drawRect(0, 0, GameState.screenWidth - 1, GameState.screenHeight - 1);
					g.setRGB(16737380);
					g.drawRect(1, 1, GameState.screenWidth - 3, GameState.screenHeight - 3);
					g.setRGB(16763080);
					g.drawRect(2, 2, GameState.screenWidth - 5, GameState.screenHeight - 5);
				}
				if (!GameStats.flagHud && !sceneNameShowing) {
					// Soft-key images 40 and 41 swap corners when GameScreen.swapKeys is set; the
					// screens below follow the same swap rule.
					if (GameScreen.swapKeys) {
						imageBank.paint(g, 41, null, 0, GameState.screenHeight - 20);
						imageBank.paint(g, 40, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
					} else {
						imageBank.paint(g, 40, null, 0, GameState.screenHeight - 20);
						imageBank.paint(g, 41, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
					}
				}
				// GameStats.update is called from here, once per painted frame and only in state
				// 0.
				GameStats.update();
				paintStageHint(g);
				paintSceneName(g);
				break;
			case 1:
				paintMenu(g);
				break;
			case 2:
				paintStatus(g);
				break;
			case 5:
				paintSave(g);
				break;
			case 6:
				paintShop(g);
				break;
			case 7:
				paintQuestion(g);
				break;
			case 8:
				paintMap(g);
				break;
			case 9:
				paintDie(g);
				break;
			case 11:
				paintPayment(g);
				break;
			default:
				break;
			}
		}
		// The purchase notice is drawn last, over any state, whenever noticeShown is set.
		paintNotice(g);
	}

	protected void updateHud() {
		GameState.hud.update();
	}

	protected void checkTriggers() {
		// On stages 6 and 23, stepping on an exit while movement is allowed opens a payment prompt
		// instead of changing the scene. exitOfferShown stops the prompt from reopening on every frame
		// while the player stays on the exit.
		if (!flagNoRun && GameState.stage.getStage() == 6) {
			if (GameState.stage.findExit(GameState.saves.getX(GameState.playerSlot, GameState.playerFlag), GameState.saves.getY(GameState.playerSlot, GameState.playerFlag)) != -1) {
				if (GameLoader.state != 0 && Level.phase == 2 && !exitOfferShown) {
					exitOfferShown = true;
					GameState.saves.setState(GameState.playerSlot, GameState.playerFlag, (byte) 0);
					actionKind = 0;
					openPayment();
				}
			} else {
				exitOfferShown = false;
			}
		} else if (!flagNoRun && GameState.stage.getStage() == 23) {
			if (GameState.stage.findExit(GameState.saves.getX(GameState.playerSlot, GameState.playerFlag), GameState.saves.getY(GameState.playerSlot, GameState.playerFlag)) != -1) {
				if (GameLoader.state != 0 && !exitOfferShown) {
					exitOfferShown = true;
					GameState.saves.setState(GameState.playerSlot, GameState.playerFlag, (byte) 0);
					actionKind = 1;
					openPayment();
				}
			} else {
				exitOfferShown = false;
			}
		} else if (flagNoRun && GameState.stage.findExit(GameState.saves.getX(GameState.playerSlot, GameState.playerFlag), GameState.saves.getY(GameState.playerSlot, GameState.playerFlag)) != -1) {
			// On other stages a scene change is requested only while flagNoRun is true; with it
			// false, standing on an exit does nothing.
			SceneChange.requested = true;
		}
	}

	/**
	 * Keys are ignored during scene changes, and an open notice takes every key. In state 0 the
	 * menu, status and map keys open their screens only when the player is in state 0 or 33; with
	 * GameStats.flagHud set, keys go to the dialog instead.
	 */
	protected void gameKeyPressed(int key) {
		if (!SceneChange.requested && !SceneChange.running) {
			if (noticeShown) {
				noticeKeyPressed(key);
				return;
			}
			switch (gameState) {
			case 0:
				if (!GameStats.flagHud) {
					if (key == GameState.menuKey) {
						if (GameState.saves.getState(GameState.playerSlot, GameState.playerFlag) != 0 && GameState.saves.getState(GameState.playerSlot, GameState.playerFlag) != 33) {
							break;
						}
						// openMenu builds keyMap and resets the cursor before the state switches.
						openMenu();
						setState((byte) 1);
						System.out.println("\u83dc\u5355111");
						break;
					}
					if (key == GameState.statusKey) {
						if (GameState.saves.getState(GameState.playerSlot, GameState.playerFlag) != 0 && GameState.saves.getState(GameState.playerSlot, GameState.playerFlag) != 33) {
							break;
						}
						openStatus();
						setState((byte) 2);
						System.out.println("\u5c5e\u6027222");
						break;
					}
					// Key 10 opens the mini map; mapKeyPressed closes it again on 10 or 13.
					if (key == 10) {
						if (GameState.saves.getState(GameState.playerSlot, GameState.playerFlag) != 0 && GameState.saves.getState(GameState.playerSlot, GameState.playerFlag) != 33) {
							break;
						}
						setState((byte) 8);
						break;
					}
					stats.keyPressed(key);
					break;
				}
				// With the HUD flag set, each key is offered to the talk, choice and skip handlers
				// in turn.
				dialog.handleTalkKey(key);
				dialog.handleChoiceKey(key);
				dialog.handleSkipKey(key);
				break;
			case 1:
				menuKeyPressed(key);
				break;
			case 2:
				statusKeyPressed(key);
				break;
			case 4:
				dialog.handleScriptKey(key);
				break;
			case 5:
				saveKeyPressed(key);
				break;
			case 6:
				shopKeyPressed(key);
				break;
			case 7:
				questionKeyPressed(key);
				break;
			case 8:
				mapKeyPressed(key);
				break;
			case 9:
				dieKeyPressed(key);
				break;
			case 10:
				// In the ending state only key 13 acts, and it closes the game screen.
				if (key == 13) {
					gameScreen.exit();
				}
				break;
			case 11:
				paymentKeyPressed(key);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Menu and status keys are not passed to stats on release or repeat, matching how they are
	 * handled on press in state 0.
	 */
	protected void gameKeyReleased(int key) {
		if (!SceneChange.requested && !SceneChange.running) {
			switch (gameState) {
			case 0:
				if (key == GameState.statusKey || key == GameState.menuKey) {
					break;
				}
				stats.keyReleased(key);
				break;
			case 8:
				mapKeyReleased(key);
				break;
			default:
				break;
			}
		}
	}

	protected void gameKeyRepeated(int key) {
		if (!SceneChange.requested && !SceneChange.running) {
			switch (gameState) {
			case 0:
				if (key == GameState.statusKey || key == GameState.menuKey) {
					break;
				}
				stats.keyRepeated(key);
				break;
			case 8:
				mapKeyRepeated(key);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * pauseRow picks the page: 0 lists four entries with the selected one in red, and 1 to 3 each
	 * show one prompt. Each page ends by asking gameScreen to paint layers with page-specific
	 * arguments.
	 */
	protected void paintPause(ScreenGraphics g) {
		switch (pauseRow) {
		case 0: {
			g.clear(0, 0, 0);
			g.setColor(255, 255, 255);
			String[] items = {"\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u9000\u51fa"};
			for (int i = 0; i < items.length; i++) {
				if (i == pauseSel) {
					g.setColor(255, 0, 0);
				} else {
					g.setColor(255, 255, 0);
				}
				// Entries are stacked 25 pixels apart starting at y 10.
				g.drawString(items[i], GameState.textAnchor, 10 + i * 25, 17);
			}
			g.setColor(255, 255, 255);
			gameScreen.paintLayers(g, (byte) 0, (byte) -1, 0, 0, GameState.screenWidth, GameState.screenHeight);
			break;
		}
		case 1:
			g.clear(0, 0, 0);
			g.setColor(255, 255, 255);
			g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50", GameState.textAnchor, 10, 17);
			gameScreen.paintLayers(g, (byte) 6, (byte) 1, 0, 0, GameState.screenWidth, GameState.screenHeight);
			break;
		case 2:
			g.clear(0, 0, 0);
			g.setColor(255, 255, 255);
			g.drawString("\u5e2e\u52a9", GameState.textAnchor, 10, 17);
			gameScreen.paintLayers(g, (byte) 0, (byte) 1, 0, 0, GameState.screenWidth, GameState.screenHeight);
			break;
		case 3:
			g.clear(0, 0, 0);
			g.setColor(255, 255, 255);
			g.drawString("\u662f\u5426\u9000\u51fa", GameState.textAnchor, 10, 17);
			gameScreen.paintLayers(g, (byte) 0, (byte) 1, 0, 0, GameState.screenWidth, GameState.screenHeight);
			break;
		default:
			break;
		}
	}

	/**
	 * Keys 0 and 1 cycle pauseSel through 0 to 3 with wraparound (stepping back from 0 gives 3),
	 * and 12 or 4 acts on it. Entry 0 returns to play by setting inputMode to 0.
	 */
	protected void pauseKeyPressed(int key) {
		switch (pauseRow) {
		case 0:
			if (key == 0) {
				pauseSel = --pauseSel < 0 ? 3 : pauseSel;
				break;
			}
			if (key == 1) {
				pauseSel = ++pauseSel > 3 ? 0 : pauseSel;
				break;
			}
			if (key != 12 && key != 4) {
				break;
			}
			switch (pauseSel) {
			case 0:
				inputMode = 0;
				break;
			case 1:
				pauseRow = 1;
				break;
			case 2:
				pauseRow = 2;
				break;
			case 3:
				pauseRow = 3;
				break;
			default:
				break;
			}
			break;
		case 1:
			// Of all keys, only 13 returns from the music and help pages to the list.
			if (key != 12 && key != 4 && key == 13) {
				pauseRow = 0;
			}
			break;
		case 2:
			if (key != 12 && key != 4 && key == 13) {
				pauseRow = 0;
			}
			break;
		// On the quit page, 12 or 4 closes the game screen and 13 goes back to the list.
		case 3:
			if (key != 12 && key != 4) {
				if (key == 13) {
					pauseRow = 0;
				}
				break;
			}
			gameScreen.exit();
			break;
		default:
			break;
		}
	}

	protected void pauseKeyReleased(int key) {}

	protected void pauseKeyRepeated(int key) {}

	/**
	 * Any exception, not just IOException, yields null, so callers get null instead of a thrown
	 * error.
	 */
	public static ResourceLoader loadImage(String name) {
		try {
			return ResourceLoader.load(name);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Drops the number sheets, icons and cue strings and asks for collection; loadImages has to
	 * run again before anything paints them.
	 */
	public void releaseImages() {
		numberImages = null;
		itemIcons = null;
		curseIcons = null;
		cueStrings = null;
		System.gc();
	}

	/**
	 * Slots 0 to 4 hold digit sheets for the various number sizes; slot 5 is read only by
	 * paintCombo.
	 */
	public void loadImages() {
		numberImages = new ResourceLoader[6];
		numberImages[0] = loadImage("number0.dat");
		numberImages[1] = loadImage("number1.dat");
		numberImages[2] = loadImage("number2.dat");
		numberImages[3] = loadImage("number3.dat");
		numberImages[4] = loadImage("number4.dat");
		numberImages[5] = loadImage("chain.dat");
		itemIcons = loadImage("yao.dat");
		curseIcons = loadImage("zuzhou.dat");
		cueStrings = TileLayer.loadStrings("/string/cue.str");
	}

	/**
	 * If item data or recipes fail to load, the exception is printed and playerMap is still
	 * created, since the rest of start relies on it.
	 */
	public void loadResources() {
		try {
			ItemData.load("/goods.bin", "/string/goods.str", false);
			compoundMap = new CompoundMap("/compound.dat");
			compoundMap.setLayout(1, 3, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		playerMap = new Inventory(100, 3);
		playerMap.setLayout(1, 3, false);
	}

	/**
	 * Pause menu keys by cursorState. On the main list, 14 or 0 and 15 or 1 move cursorIndex
	 * through keyMap with wraparound, 18, 4 or 12 run the mapped action, and 13 resumes play.
	 */
	public void menuKeyPressed(int key) {
		switch (cursorState) {
		case 0:
			if (key != 14 && key != 0) {
				if (key != 15 && key != 1) {
					if (key != 18 && key != 4 && key != 12) {
						if (key == 13) {
							setState((byte) 0);
						}
						break;
					}
					switch (keyMap[cursorIndex]) {
					case 0:
						setState((byte) 0);
						break;
					case 1:
						cursorState = 1;
						cursorSub = 0;
						break;
					case 2:
						cursorState = 2;
						break;
					case 3:
						loadHelp();
						cursorState = 3;
						break;
					case 4:
						cursorState = 4;
						break;
					default:
						break;
					}
					break;
				}
				cursorIndex = ++cursorIndex > keyMap.length - 1 ? 0 : cursorIndex;
				break;
			}
			// Stepping back from row 0 wraps to the last keyMap slot, for example 5 when keyMap
			// has six entries.
			cursorIndex = (byte) (--cursorIndex < 0 ? keyMap.length - 1 : cursorIndex);
			break;
		// Purchase list with four rows. A row whose goal is already met sets flagTalk to show
		// paintFullNotice instead of opening a payment.
		case 1:
			if (flagTalk) {
				fullNoticeKeyPressed(key);
				break;
			}
			if (key != 14 && key != 0) {
				if (key != 15 && key != 1) {
					if (key == 13) {
						cursorState = 0;
						break;
					}
					if (key != 18 && key != 4 && key != 12) {
						break;
					}
					switch (cursorSub) {
					case 0:
						// Row 0 goes straight to the shop once the kind-3 purchase (flagCheat) is
						// owned; before that it offers payment kind 3.
						if (flagCheat) {
							openShop();
							setState((byte) 6);
							break;
						}
						actionKind = 3;
						openPayment();
						break;
					case 1:
						// 100000 is also the cap grantPurchase puts on gold, so a full purse only
						// shows the notice.
						if (Inventory.gold >= 100000) {
							flagTalk = true;
							break;
						}
						actionKind = 4;
						openPayment();
						break;
					case 2:
						// Level 99 is the ceiling grantPurchase levels toward, so the level offer
						// stops there.
						if (GameStats.stats[GameStats.IDX_LEVEL] >= 99) {
							flagTalk = true;
							break;
						}
						actionKind = 5;
						openPayment();
						break;
					case 3:
						// Row 3 needs IDX_FLAG_F to be 1 first; then it offers kind 6 unless
						// flagGoto shows it is already owned.
						if (GameStats.stats[GameStats.IDX_FLAG_F] == 1) {
							if (flagGoto) {
								flagTalk = true;
								break;
							}
							actionKind = 6;
							openPayment();
							break;
						}
						flagTalk = true;
						break;
					default:
						break;
					}
					break;
				}
				// cursorSub wraps from 3 to 0 going forward and from 0 to 3 going back.
				cursorSub = ++cursorSub > 3 ? 0 : cursorSub;
				break;
			}
			cursorSub = --cursorSub < 0 ? 3 : cursorSub;
			break;
		// Music page: any of the listed keys toggles menuMusicOn. Turning it on loads and starts
		// this stage's track; turning it off stops and frees the player.
		case 2:
			if (key == 13) {
				cursorState = 0;
				break;
			}
			if (key != 18 && key != 4 && key != 16 && key != 17 && key != 2 && key != 3 && key != 12) {
				break;
			}
			TitleScreen.menuMusicOn = !TitleScreen.menuMusicOn;
			if (TitleScreen.menuMusicOn) {
				loadStageMusic(GameState.stage.getStage());
				TitleScreen.startMusic();
				break;
			}
			TitleScreen.stopMusic();
			TitleScreen.releaseMusic();
			break;
		// Help page: 13 frees the help text and returns to the list; 14, 0, 16 or 2 scroll the
		// text box back and 15, 1, 17 or 3 forward, while 18 and 4 do nothing.
		case 3:
			if (key == 13) {
				releaseHelp();
				cursorState = 0;
				break;
			}
			if (key != 18 && key != 4) {
				if (key != 14 && key != 0 && key != 16 && key != 2) {
					if (key != 15 && key != 1 && key != 17 && key != 3) {
						break;
					}
					GameScreen.textBox.scrollDown();
					break;
				}
				GameScreen.textBox.scrollUp();
			}
			break;
		// Exit prompt: 12 closes the game screen and 13 returns to the list.
		case 4:
			if (key == 13) {
				cursorState = 0;
				break;
			}
			if (key == 12) {
				gameScreen.exit();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Lays the help text into the shared GameScreen.textBox, which paintMenu pages through;
	 * releaseHelp clears the box before another screen uses it.
	 */
	public void loadHelp() {
		helpStrings = TileLayer.loadStrings("/string/help.str");
		GameScreen.textBox.clear();
		GameScreen.textBox.setText(helpStrings[0], 105, 105, false, 0);
	}

	public void releaseHelp() {
		helpStrings = null;
		GameScreen.textBox.clear();
		System.gc();
	}

	/**
	 * The keyMap contents decide which menu actions exist. Action 5 only appears when
	 * GameLoader.state is 2, which is also the only case that loads extraEntryImage.
	 */
	public void openMenu() {
		cursorState = 0;
		cursorIndex = 0;
		// Four rows without action 1 when GameLoader.state is 0, five when it is 1, six when it is
		// 2; paintMenu spaces the rows 42, 33 and 27 pixels apart to fit these counts.
		if (GameLoader.state == 0) {
			keyMap = new byte[4];
			keyMap[0] = 0;
			keyMap[1] = 2;
			keyMap[2] = 3;
			keyMap[3] = 4;
		} else if (GameLoader.state == 1) {
			keyMap = new byte[5];
			keyMap[0] = 0;
			keyMap[1] = 1;
			keyMap[2] = 2;
			keyMap[3] = 3;
			keyMap[4] = 4;
		} else if (GameLoader.state == 2) {
			keyMap = new byte[6];
			keyMap[0] = 0;
			keyMap[1] = 5;
			keyMap[2] = 1;
			keyMap[3] = 2;
			keyMap[4] = 3;
			keyMap[5] = 4;
			// A load failure only prints a stack trace, and paintMenu skips the image while it is
			// null.
			try {
				extraEntryImage = ResourceLoader.load("title8.dat");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The panel is centred: left = (screenWidth - 180) >> 1, because subtraction binds tighter
	 * than the shift; a 240-wide screen gives 30.
	 */
	public void paintMenu(ScreenGraphics g) {
		int panelW = 180;
		int panelH = 200;
		int left = GameState.screenWidth - panelW >> 1;
		int top = GameState.screenHeight - panelH >> 1;
		switch (cursorState) {
		case 0:
			if (GameLoader.state == 0) {
				imageBank.paint(g, 3, null, left, top);
				// Frames 53 and 54 are the cursor pair drawn on both sides of the selected row; on
				// the four-row menu row n sits at top + 47 + n * 42.
				g.drawFrame(imageBank.getImage(), 53, left + 21, top + 47 + cursorIndex * 42, 0);
				g.drawFrame(imageBank.getImage(), 54, left + 130, top + 47 + cursorIndex * 42, 0);
			} else if (GameLoader.state == 1) {
				imageBank.paint(g, 2, null, left, top);
				g.drawFrame(imageBank.getImage(), 53, left + 21, top + 47 + cursorIndex * 33, 0);
				g.drawFrame(imageBank.getImage(), 54, left + 130, top + 47 + cursorIndex * 33, 0);
			} else if (GameLoader.state == 2) {
				imageBank.paint(g, 4, null, left, top);
				g.drawFrame(imageBank.getImage(), 53, left + 21, top + 43 + cursorIndex * 27, 0);
				g.drawFrame(imageBank.getImage(), 54, left + 135, top + 43 + cursorIndex * 27, 0);
				if (extraEntryImage != null) {
					g.drawImage(extraEntryImage, left + 55, top + 73, 0);
				}
			}
			if (GameScreen.swapKeys) {
				imageBank.paint(g, 37, null, 0, GameState.screenHeight - 20);
				imageBank.paint(g, 43, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
				break;
			}
			imageBank.paint(g, 43, null, 0, GameState.screenHeight - 20);
			imageBank.paint(g, 37, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
			break;
		case 1:
			imageBank.paint(g, 5, null, left, top);
			g.drawFrame(imageBank.getImage(), 53, left + 24, top + 47 + cursorSub * 42, 0);
			g.drawFrame(imageBank.getImage(), 54, left + 134, top + 47 + cursorSub * 42, 0);
			if (GameScreen.swapKeys) {
				imageBank.paint(g, 37, null, 0, GameState.screenHeight - 20);
				imageBank.paint(g, 43, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
			} else {
				imageBank.paint(g, 43, null, 0, GameState.screenHeight - 20);
				imageBank.paint(g, 37, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
			}
			if (flagTalk) {
				paintFullNotice(g);
			}
			break;
		case 2:
			if (TitleScreen.menuMusicOn) {
				imageBank.paint(g, 6, null, left, top);
			} else {
				imageBank.paint(g, 7, null, left, top);
			}
			if (GameScreen.swapKeys) {
				imageBank.paint(g, 42, null, 0, GameState.screenHeight - 20);
				imageBank.paint(g, 43, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
				break;
			}
			imageBank.paint(g, 43, null, 0, GameState.screenHeight - 20);
			imageBank.paint(g, 42, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
			break;
		case 3:
			imageBank.paint(g, 8, null, left, top);
			g.setColor(255, 255, 255);
			GameScreen.textBox.paint(g, left + 28, top + 60);
			// The help thumb moves 78 / pageCount pixels per page, divided first in integers: with
			// 4 pages it steps 19 pixels, so page 3 sits at top + 62 + 57.
			g.drawFrame(imageBank.getImage(), 57, left + 144, top + 62 + 78 / GameScreen.textBox.pageCount() * GameScreen.textBox.currentPage(), 0);
			if (GameScreen.swapKeys) {
				imageBank.paint(g, 43, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
				break;
			}
			imageBank.paint(g, 43, null, 0, GameState.screenHeight - 20);
			break;
		case 4:
			imageBank.paint(g, 9, null, left, top);
			if (GameScreen.swapKeys) {
				imageBank.paint(g, 37, null, 0, GameState.screenHeight - 20);
				imageBank.paint(g, 43, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
				break;
			}
			imageBank.paint(g, 43, null, 0, GameState.screenHeight - 20);
			imageBank.paint(g, 37, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
			break;
		default:
			break;
		}
	}

	/**
	 * Status screen keys. With menuSub 0, 16 or 2 and 17 or 3 switch among pages 0 to 5, 14 or 0
	 * and 15 or 1 move inside the page's list, confirm acts on the page, and 13 closes a pop-up or
	 * leaves. With menuSub 1 the same keys move formRow in the page-2 grid.
	 */
	public void statusKeyPressed(int key) {
		if (key != 14 && key != 0) {
			if (key != 15 && key != 1) {
				if (key != 16 && key != 2) {
					if (key != 17 && key != 3) {
						if (key != 18 && key != 4 && key != 12) {
							if (key == 13) {
								// 13 first clears whichever pop-up is open; only when none is open
								// does it return to play. Inside the grid it steps back out to the
								// page.
								if (menuSub == 0) {
									if (!msgNoMoney && !msgDone && !msgConfirm) {
										setState((byte) 0);
									} else if (menuRow == 1) {
										if (msgDone) {
											msgDone = false;
										} else if (msgNoMoney) {
											msgNoMoney = false;
										}
									} else if (menuRow == 4) {
										if (msgDone) {
											msgDone = false;
										} else if (msgNoMoney) {
											msgNoMoney = false;
										} else if (msgConfirm) {
											msgConfirm = false;
										}
									}
								} else {
									menuSub = 0;
								}
							}
						} else if (menuSub == 0) {
							// Confirm on page 1 first dismisses a pop-up; otherwise it uses the
							// selected item if its type (field 0) is 0 or 1.
							if (menuRow == 1) {
								if (msgDone) {
									msgDone = false;
								} else if (msgNoMoney) {
									msgNoMoney = false;
								} else if (playerMap.itemCount() > 0
										&& (ItemData.getValue(playerMap.getSelected(), 0) == 0 || ItemData.getValue(playerMap.getSelected(), 0) == 1)) {
									if (ItemData.getValue(playerMap.getSelected(), 0) == 0) {
										// The item raises IDX_HEALTH by its field 7, clamped
										// to IDX_HEALTH_MAX. It is refused with a notice when
										// already at that cap.
										if (GameStats.stats[GameStats.IDX_HEALTH] < GameStats.stats[GameStats.IDX_HEALTH_MAX]) {
											msgDone = true;
											// Example: 250 of 300 with a field-7 value of 100
											// gives 350, clamped to 300.
											GameStats.stats[GameStats.IDX_HEALTH] += ItemData.getValue(playerMap.getSelected(), 7);
											if (GameStats.stats[GameStats.IDX_HEALTH] > GameStats.stats[GameStats.IDX_HEALTH_MAX]) {
												GameStats.stats[GameStats.IDX_HEALTH] = GameStats.stats[GameStats.IDX_HEALTH_MAX];
											}
											// One unit is used up and the text box cleared so
											// paintStatus loads the description for whatever is
											// now selected.
											playerMap.removeSelected(1);
											GameScreen.textBox.clear();
										} else {
											msgNoMoney = true;
										}
									} else if (ItemData.getValue(playerMap.getSelected(), 0) == 1) {
										// Type 1 works the same way on IDX_GEMS, using field 8 and
										// IDX_GEMS_MAX.
										if (GameStats.stats[GameStats.IDX_GEMS] < GameStats.stats[GameStats.IDX_GEMS_MAX]) {
											msgDone = true;
											GameStats.stats[GameStats.IDX_GEMS] += ItemData.getValue(playerMap.getSelected(), 8);
											if (GameStats.stats[GameStats.IDX_GEMS] > GameStats.stats[GameStats.IDX_GEMS_MAX]) {
												GameStats.stats[GameStats.IDX_GEMS] = GameStats.stats[GameStats.IDX_GEMS_MAX];
											}
											playerMap.removeSelected(1);
											GameScreen.textBox.clear();
										} else {
											msgNoMoney = true;
										}
									}
								}
							} else if (menuRow == 2) {
								// Confirm on page 2, like 15 or 1, enters the grid.
								menuSub = 1;
							} else if (menuRow == 4) {
								// Page 4 confirm: the first press dismisses a pop-up. Otherwise a
								// craftable recipe is made at once when nothing is equipped, or
								// asks through msgConfirm when something is, and the next confirm
								// replaces it. compoundCell is the value paintStatus left, the
								// recipe under the scroll index.
								if (msgDone) {
									msgDone = false;
								} else if (msgNoMoney) {
									msgNoMoney = false;
								} else if (msgConfirm) {
									msgConfirm = false;
									// The equipment bonus is applied before craft takes the
									// ingredients from playerMap.
									equipCompound(compoundCell);
									compoundMap.craft(playerMap, compoundCell, 1);
									msgDone = true;
								} else if (compoundMap.canCraft(playerMap, compoundCell, 1)) {
									if (GameStats.stats[GameStats.IDX_EQUIP] != -1) {
										msgConfirm = true;
									} else {
										equipCompound(compoundCell);
										compoundMap.craft(playerMap, compoundCell, 1);
										msgDone = true;
									}
								} else {
									msgNoMoney = true;
								}
							}
						} else if (GameLoader.state != 0) {
							// Confirming a locked cell in the top row (1 to 3, unlocked at levels
							// 3, 8 and 15) offers payment kind 5 when GameLoader.state is not 0.
							switch (formRow) {
							case 1:
								if (GameStats.stats[GameStats.IDX_LEVEL] < 3) {
									actionKind = 5;
									openPayment();
								}
								break;
							case 2:
								if (GameStats.stats[GameStats.IDX_LEVEL] < 8) {
									actionKind = 5;
									openPayment();
								}
								break;
							case 3:
								if (GameStats.stats[GameStats.IDX_LEVEL] < 15) {
									actionKind = 5;
									openPayment();
								}
								break;
							default:
								break;
							}
						}
					} else if (menuSub == 0) {
						// Page switching wraps from 5 to 0 and is blocked while a pop-up is open.
						// Entering page 1 resets the inventory layout, and entering page 4 or 5
						// calls loadItemMap with 0 or 1.
						if (!msgNoMoney && !msgDone) {
							menuRow = ++menuRow > 5 ? 0 : menuRow;
							if (menuRow == 1) {
								playerMap.setLayout(1, 3, false);
								GameScreen.textBox.clear();
							} else if (menuRow == 2) {
								GameScreen.textBox.clear();
							} else if (menuRow == 3) {
								GameScreen.textBox.clear();
							} else if (menuRow == 4) {
								loadItemMap(0);
								GameScreen.textBox.clear();
							} else if (menuRow == 5) {
								loadItemMap(1);
								GameScreen.textBox.clear();
							}
						}
					} else {
						// In the grid, 17 or 3 steps formRow forward and wraps from 6 to 0; 16 or
						// 2 steps back and wraps from 0 to 6.
						formRow = ++formRow > 6 ? 0 : formRow;
						GameScreen.textBox.clear();
					}
				} else if (menuSub == 0) {
					if (!msgNoMoney && !msgDone) {
						menuRow = --menuRow < 0 ? 5 : menuRow;
						if (menuRow == 1) {
							playerMap.setLayout(1, 3, false);
							GameScreen.textBox.clear();
						} else if (menuRow == 2) {
							GameScreen.textBox.clear();
						} else if (menuRow == 3) {
							GameScreen.textBox.clear();
						} else if (menuRow == 4) {
							loadItemMap(0);
							GameScreen.textBox.clear();
						} else if (menuRow == 5) {
							loadItemMap(1);
							GameScreen.textBox.clear();
						}
					}
				} else {
					formRow = --formRow < 0 ? 6 : formRow;
					GameScreen.textBox.clear();
				}
			} else if (menuSub == 0) {
				if (menuRow == 1) {
					if (!msgNoMoney && !msgDone && playerMap.itemCount() > 0) {
						playerMap.next(playerMap.columns);
						GameScreen.textBox.clear();
					}
				} else if (menuRow == 2) {
					menuSub = 1;
				} else if (menuRow == 4) {
					if (!msgNoMoney && !msgDone && !msgConfirm) {
						compoundMap.next(compoundMap.columns);
					}
				} else if (menuRow == 5) {
					curseMap.next(curseMap.columns);
					GameScreen.textBox.clear();
				}
			} else {
				// In the grid, 15 or 1 moves between rows: the top row goes to 4, the middle row
				// to 6 and the bottom back to 0.
				if (formRow < 4) {
					formRow = 4;
				} else if (formRow < 6) {
					formRow = 6;
				} else if (formRow == 6) {
					formRow = 0;
				}
				GameScreen.textBox.clear();
			}
		} else if (menuSub == 0) {
			if (menuRow == 1) {
				if (!msgNoMoney && !msgDone && playerMap.itemCount() > 0) {
					playerMap.previous(playerMap.columns);
					GameScreen.textBox.clear();
				}
			} else if (menuRow == 4) {
				if (!msgNoMoney && !msgDone && !msgConfirm) {
					compoundMap.previous(compoundMap.columns);
				}
			} else if (menuRow == 5) {
				curseMap.previous(curseMap.columns);
				GameScreen.textBox.clear();
			}
		} else {
			// In the grid, 14 or 0 leaves the grid from cell 0, steps left within the top row,
			// moves the middle row to 0 and the bottom cell to 4.
			if (formRow == 0) {
				menuSub = 0;
			} else if (formRow < 4) {
				formRow--;
			} else if (formRow < 6) {
				formRow = 0;
			} else if (formRow == 6) {
				formRow = 4;
			}
			GameScreen.textBox.clear();
		}
	}

	// 先撤销已装备合成物的加成，再加上新合成物的加成
	public void equipCompound(int kind) {
		// Kinds 0 to 2 add 100, 200 or 300 to health and its maximum, 3 to 5 do the same for gems,
		// 6 to 8 add 50, 100 or 150 power, and 9 sets IDX_CURSE to 2. Removing a max bonus clamps
		// the current value, but adding one raises both. Example: with kind 1 equipped and health
		// 480 of 500, equipping 3 drops the maximum to 300, clamps health to 300, then adds 100 to
		// gems and their maximum.
		if (GameStats.stats[GameStats.IDX_EQUIP] != -1) {
			switch (GameStats.stats[GameStats.IDX_EQUIP]) {
			case 0:
				GameStats.stats[GameStats.IDX_HEALTH_MAX] -= 100;
				if (GameStats.stats[GameStats.IDX_HEALTH] > GameStats.stats[GameStats.IDX_HEALTH_MAX]) {
					GameStats.stats[GameStats.IDX_HEALTH] = GameStats.stats[GameStats.IDX_HEALTH_MAX];
				}
				break;
			case 1:
				GameStats.stats[GameStats.IDX_HEALTH_MAX] -= 200;
				if (GameStats.stats[GameStats.IDX_HEALTH] > GameStats.stats[GameStats.IDX_HEALTH_MAX]) {
					GameStats.stats[GameStats.IDX_HEALTH] = GameStats.stats[GameStats.IDX_HEALTH_MAX];
				}
				break;
			case 2:
				GameStats.stats[GameStats.IDX_HEALTH_MAX] -= 300;
				if (GameStats.stats[GameStats.IDX_HEALTH] > GameStats.stats[GameStats.IDX_HEALTH_MAX]) {
					GameStats.stats[GameStats.IDX_HEALTH] = GameStats.stats[GameStats.IDX_HEALTH_MAX];
				}
				break;
			case 3:
				GameStats.stats[GameStats.IDX_GEMS_MAX] -= 100;
				if (GameStats.stats[GameStats.IDX_GEMS] > GameStats.stats[GameStats.IDX_GEMS_MAX]) {
					GameStats.stats[GameStats.IDX_GEMS] = GameStats.stats[GameStats.IDX_GEMS_MAX];
				}
				break;
			case 4:
				GameStats.stats[GameStats.IDX_GEMS_MAX] -= 200;
				if (GameStats.stats[GameStats.IDX_GEMS] > GameStats.stats[GameStats.IDX_GEMS_MAX]) {
					GameStats.stats[GameStats.IDX_GEMS] = GameStats.stats[GameStats.IDX_GEMS_MAX];
				}
				break;
			case 5:
				GameStats.stats[GameStats.IDX_GEMS_MAX] -= 300;
				if (GameStats.stats[GameStats.IDX_GEMS] > GameStats.stats[GameStats.IDX_GEMS_MAX]) {
					GameStats.stats[GameStats.IDX_GEMS] = GameStats.stats[GameStats.IDX_GEMS_MAX];
				}
				break;
			case 6:
				GameStats.stats[GameStats.IDX_POWER] -= 50;
				break;
			case 7:
				GameStats.stats[GameStats.IDX_POWER] -= 100;
				break;
			case 8:
				GameStats.stats[GameStats.IDX_POWER] -= 150;
				break;
			case 9:
				GameStats.stats[GameStats.IDX_CURSE] = 0;
				break;
			default:
				break;
			}
		}
		switch (kind) {
		case 0:
			GameStats.stats[GameStats.IDX_HEALTH] += 100;
			GameStats.stats[GameStats.IDX_HEALTH_MAX] += 100;
			break;
		case 1:
			GameStats.stats[GameStats.IDX_HEALTH] += 200;
			GameStats.stats[GameStats.IDX_HEALTH_MAX] += 200;
			break;
		case 2:
			GameStats.stats[GameStats.IDX_HEALTH] += 300;
			GameStats.stats[GameStats.IDX_HEALTH_MAX] += 300;
			break;
		case 3:
			GameStats.stats[GameStats.IDX_GEMS] += 100;
			GameStats.stats[GameStats.IDX_GEMS_MAX] += 100;
			break;
		case 4:
			GameStats.stats[GameStats.IDX_GEMS] += 200;
			GameStats.stats[GameStats.IDX_GEMS_MAX] += 200;
			break;
		case 5:
			GameStats.stats[GameStats.IDX_GEMS] += 300;
			GameStats.stats[GameStats.IDX_GEMS_MAX] += 300;
			break;
		case 6:
			GameStats.stats[GameStats.IDX_POWER] += 50;
			break;
		case 7:
			GameStats.stats[GameStats.IDX_POWER] += 100;
			break;
		case 8:
			GameStats.stats[GameStats.IDX_POWER] += 150;
			break;
		case 9:
			GameStats.stats[GameStats.IDX_CURSE] = 2;
			break;
		default:
			break;
		}
		// Recorded so the next call knows which bonus to take back; -1 means nothing is equipped.
		GameStats.stats[GameStats.IDX_EQUIP] = kind;
	}

	/**
	 * The status screen always opens on page 0 with an empty text box.
	 */
	public void openStatus() {
		menuSub = 0;
		menuRow = 0;
		GameScreen.textBox.clear();
	}

	public void releaseStrings() {
		heroStrings = null;
		taskNames = null;
		taskDescs = null;
		GameScreen.textBox.clear();
		System.gc();
	}

	/**
	 * Draws the status page for menuRow, with the panel centred as (screen - 176) >> 1 and (screen
	 * - 220) >> 1. It also advances animTick and fills the shared text box lazily: when empty the
	 * text is set this frame and painted from the next, so clearing the box after a cursor move
	 * makes the new text appear.
	 */
	public void paintStatus(ScreenGraphics g) {
		int panelW = 176;
		int panelH = 220;
		int left = GameState.screenWidth - panelW >> 1;
		int top = GameState.screenHeight - panelH >> 1;
		animTick++;
		if (animTick > 100) {
			animTick = 0;
		}
		switch (menuRow) {
		case 0: {
			imageBank.paint(g, 10, null, left, top);
			g.drawNumber(GameStats.stats[GameStats.IDX_LEVEL], numberImages[3], 0, 6, 9, left + 135, top + 57, 17);
			g.drawNumber(GameStats.stats[GameStats.IDX_HEALTH], numberImages[3], 0, 6, 9, left + 148 - 13, top + 84, 24);
			g.drawFrame(numberImages[3], 10, left + 150 - 13, top + 84, 17);
			g.drawNumber(GameStats.stats[GameStats.IDX_HEALTH_MAX], numberImages[3], 0, 6, 9, left + 152 - 13, top + 84, 20);
			g.drawNumber(GameStats.stats[GameStats.IDX_GEMS], numberImages[3], 0, 6, 9, left + 148 - 13, top + 110, 24);
			g.drawFrame(numberImages[3], 10, left + 150 - 13, top + 110, 17);
			g.drawNumber(GameStats.stats[GameStats.IDX_GEMS_MAX], numberImages[3], 0, 6, 9, left + 152 - 13, top + 110, 20);
			g.drawNumber(GameStats.stats[GameStats.IDX_EXP], numberImages[3], 0, 6, 9, left + 100, top + 136, 24);
			g.drawFrame(numberImages[3], 10, left + 102, top + 136, 17);
			g.drawNumber(GameStats.stats[GameStats.IDX_EXP_MAX], numberImages[3], 0, 6, 9, left + 104, top + 136, 20);
			g.drawNumber(GameStats.stats[GameStats.IDX_POWER], numberImages[3], 0, 6, 9, left + 90, top + 165, 20);
			g.drawNumber(GameStats.stats[GameStats.IDX_SCORE], numberImages[3], 0, 6, 9, left + 80, top + 198, 17);
			// Equipment icon by group: kinds 0 to 2 use curse frame 0, 3 to 5 frame 1, 6 to 8
			// frame 2 and 9 frame 3; any other value, such as -1, draws none.
			if (GameStats.stats[GameStats.IDX_EQUIP] != 0 && GameStats.stats[GameStats.IDX_EQUIP] != 1 && GameStats.stats[GameStats.IDX_EQUIP] != 2) {
				if (GameStats.stats[GameStats.IDX_EQUIP] != 3 && GameStats.stats[GameStats.IDX_EQUIP] != 4 && GameStats.stats[GameStats.IDX_EQUIP] != 5) {
					if (GameStats.stats[GameStats.IDX_EQUIP] != 6 && GameStats.stats[GameStats.IDX_EQUIP] != 7 && GameStats.stats[GameStats.IDX_EQUIP] != 8) {
						if (GameStats.stats[GameStats.IDX_EQUIP] == 9) {
							g.drawFrame(curseIcons, 3, left + 135, top + 195, 0);
						}
						break;
					}
					g.drawFrame(curseIcons, 2, left + 135, top + 195, 0);
					break;
				}
				g.drawFrame(curseIcons, 1, left + 135, top + 195, 0);
				break;
			}
			g.drawFrame(curseIcons, 0, left + 135, top + 195, 0);
			break;
		}
		case 1: {
			imageBank.paint(g, 11, null, left, top);
			g.setColor(255, 255, 255);
			g.drawNumber(Inventory.gold, numberImages[3], 0, 6, 11, left + 90, top + 40, 0);
			g.setColor(255, 255, 255);
			// One drawn line per visible inventory row; a cellValue below 0 is an empty cell and
			// draws only the cursor.
			for (int row = 0; row < playerMap.rows; row++) {
				for (int col = 0; col < playerMap.columns; col++) {
					cellValue = playerMap.getItemAt(col, row);
					int itemX = left + 80;
					int itemY = top + 62 + row * 25;
					if (playerMap.getCursorX() == col && playerMap.getCursorY() == row && playerMap.itemCount() > 0) {
						if (animTick % 4 > 2) {
							g.drawFrame(imageBank.getImage(), 53, left + 17, top + 59 + 26 * row, 0);
						} else {
							g.drawFrame(imageBank.getImage(), 53, left + 19, top + 59 + 26 * row, 0);
						}
					}
					g.setColor(255, 255, 255);
					if (cellValue >= 0) {
						TileLayer.drawText(g, ItemData.getText(cellValue, 1), itemX, itemY, 0);
						g.drawFrame(itemIcons, ItemData.getValue(cellValue, 4), itemX - 35, itemY, 0);
						g.drawNumber(playerMap.getAmountAt(col, row), numberImages[4], 0, 5, 9, itemX - 15, itemY + 9, 0);
					}
				}
			}
			if (playerMap.itemCount() != 0) {
				// Thumb position is top + 76 + 28 * scroll / (entryCount - 1): with 5 entries and
				// scroll 2 it sits 14 pixels down, and a single entry pins it at 28.
				cellValue = playerMap.getScrollIndex();
				if (playerMap.entryCount() != 1) {
					g.drawFrame(imageBank.getImage(), 57, left + 147, top + 76 + 28 * cellValue / (playerMap.entryCount() - 1), 0);
				} else {
					g.drawFrame(imageBank.getImage(), 57, left + 147, top + 76 + 28, 0);
				}
				if (GameScreen.textBox.isEmpty()) {
					GameScreen.textBox.setText(ItemData.getText(playerMap.getSelected(), 2), 120, 30, false, -1);
				} else {
					GameScreen.textBox.paint(g, left + 25, top + 160);
				}
			}
			// The refusal text depends on the selected item's type: heroStrings[17] for type 0 and
			// heroStrings[18] for type 1.
			if (msgNoMoney) {
				imageBank.paint(g, 37, null, 0, GameState.screenHeight - 20);
				imageBank.paint(g, 30, null, GameState.screenWidth - 128 >> 1, GameState.screenHeight - 60 >> 1);
				g.setColor(255, 255, 255);
				if (ItemData.getValue(playerMap.getSelected(), 0) == 0) {
					TileLayer.drawText(g, heroStrings[17], GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - 10, 17);
				}
				if (ItemData.getValue(playerMap.getSelected(), 0) == 1) {
					TileLayer.drawText(g, heroStrings[18], GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - 10, 17);
				}
				break;
			}
			if (msgDone) {
				imageBank.paint(g, 37, null, 0, GameState.screenHeight - 20);
				imageBank.paint(g, 30, null, GameState.screenWidth - 128 >> 1, GameState.screenHeight - 60 >> 1);
				g.setColor(255, 255, 255);
				TileLayer.drawText(g, heroStrings[16], GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - 10, 17);
				break;
			}
			if (GameScreen.swapKeys) {
				imageBank.paint(g, 44, null, 0, GameState.screenHeight - 20);
				break;
			}
			imageBank.paint(g, 44, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
			break;
		}
		case 2:
			imageBank.paint(g, 12, null, left, top);
			// Cells 1 to 3 get an unlocked mark at levels 3, 8 and 15, and cell 6 once IDX_FLAG_F
			// is at least 1.
			if (GameStats.stats[GameStats.IDX_LEVEL] >= 3) {
				g.drawFrame(imageBank.getImage(), 31, left + 67, top + 58, 0);
			}
			if (GameStats.stats[GameStats.IDX_LEVEL] >= 8) {
				g.drawFrame(imageBank.getImage(), 31, left + 97, top + 58, 0);
			}
			if (GameStats.stats[GameStats.IDX_LEVEL] >= 15) {
				g.drawFrame(imageBank.getImage(), 31, left + 127, top + 58, 0);
			}
			if (GameStats.stats[GameStats.IDX_FLAG_F] >= 1) {
				g.drawFrame(imageBank.getImage(), 35, left + 82, top + 140, 0);
			}
			if (menuSub == 1) {
				if (animTick % 4 > 2) {
					// formPos holds x, y pairs, so formRow r reads indexes 2r and 2r + 1.
					g.drawFrame(imageBank.getImage(), 56, left + formPos[formRow * 2] - 6, top + formPos[formRow * 2 + 1] - 5, 0);
				} else {
					g.drawFrame(imageBank.getImage(), 55, left + formPos[formRow * 2] - 4, top + formPos[formRow * 2 + 1] - 3, 0);
				}
			}
			g.setRGB(16777215);
			// Each cell has a title at heroStrings[22 + formRow] and a second line that depends on
			// whether it is unlocked.
			TileLayer.drawText(g, heroStrings[22 + formRow], left + 25, top + 170, 0);
			switch (formRow) {
			case 0:
				TileLayer.drawText(g, heroStrings[29], left + 25, top + 185, 0);
				break;
			case 1:
				if (GameStats.stats[GameStats.IDX_LEVEL] >= 3) {
					TileLayer.drawText(g, heroStrings[29], left + 25, top + 185, 0);
					break;
				}
				if (GameScreen.textBox.isEmpty()) {
					GameScreen.textBox.setText(heroStrings[33], 132, 30, false, -1);
				} else {
					GameScreen.textBox.paint(g, left + 25, top + 185);
				}
				if (GameLoader.state != 0) {
					imageBank.paint(g, 51, null, 0, GameState.screenHeight - 20);
				}
				break;
			case 2:
				if (GameStats.stats[GameStats.IDX_LEVEL] >= 8) {
					TileLayer.drawText(g, heroStrings[29], left + 25, top + 185, 0);
					break;
				}
				if (GameScreen.textBox.isEmpty()) {
					GameScreen.textBox.setText(heroStrings[34], 132, 30, false, -1);
				} else {
					GameScreen.textBox.paint(g, left + 25, top + 185);
				}
				if (GameLoader.state != 0) {
					imageBank.paint(g, 51, null, 0, GameState.screenHeight - 20);
				}
				break;
			case 3:
				if (GameStats.stats[GameStats.IDX_LEVEL] >= 15) {
					TileLayer.drawText(g, heroStrings[29], left + 25, top + 185, 0);
					break;
				}
				if (GameScreen.textBox.isEmpty()) {
					GameScreen.textBox.setText(heroStrings[35], 132, 30, false, -1);
				} else {
					GameScreen.textBox.paint(g, left + 25, top + 185);
				}
				if (GameLoader.state != 0) {
					imageBank.paint(g, 51, null, 0, GameState.screenHeight - 20);
				}
				break;
			case 4:
				if (GameScreen.textBox.isEmpty()) {
					GameScreen.textBox.setText(heroStrings[30], 132, 30, false, -1);
					break;
				}
				GameScreen.textBox.paint(g, left + 25, top + 185);
				break;
			case 5:
				if (GameScreen.textBox.isEmpty()) {
					GameScreen.textBox.setText(heroStrings[31], 132, 30, false, -1);
					break;
				}
				GameScreen.textBox.paint(g, left + 25, top + 185);
				break;
			case 6:
				if (GameStats.stats[GameStats.IDX_FLAG_F] >= 1) {
					if (GameScreen.textBox.isEmpty()) {
						GameScreen.textBox.setText(heroStrings[32], 132, 30, false, -1);
						break;
					}
					GameScreen.textBox.paint(g, left + 25, top + 185);
					break;
				}
				TileLayer.drawText(g, heroStrings[36], left + 25, top + 185, 0);
				break;
			default:
				break;
			}
			break;
		case 3:
			imageBank.paint(g, 13, null, left, top);
			g.setColor(255, 0, 0);
			TileLayer.drawText(g, heroStrings[19], GameState.screenWidth / 2, top + 35, 17);
			TileLayer.drawText(g, heroStrings[20], GameState.screenWidth / 2, top + 90, 17);
			// The task page shows the entry chosen by mainSelect only while TaskLog has active
			// tasks.
			if (TaskLog.activeCount() != 0) {
				g.setColor(141, 213, 243);
				TileLayer.drawText(g, taskNames[TaskLog.getTaskId(mainSelect)], GameState.screenWidth / 2, top + 60, 17);
				if (GameScreen.textBox.isEmpty()) {
					GameScreen.textBox.setText(taskDescs[TaskLog.getTaskId(mainSelect)], 120, 60, false, 1);
					break;
				}
				GameScreen.textBox.paintScroll(g, left + 33, top + 115, -1, 60, true);
			}
			break;
		case 4:
			imageBank.paint(g, 14, null, left, top);
			g.setColor(255, 255, 255);
			for (int row = 0; row < compoundMap.rows; row++) {
				for (int col = 0; col < compoundMap.columns; col++) {
					// compoundCell is overwritten for every cell of this loop and then set to the
					// scroll index below, which is the recipe the confirm key crafts.
					compoundCell = compoundMap.getRecipeAt(col, row);
					int product = compoundMap.getField(compoundCell, 1);
					if (compoundMap.getCursorX() == col && compoundMap.getCursorY() == row) {
						if (animTick % 4 > 2) {
							g.drawFrame(imageBank.getImage(), 53, left + 17, top + 43 + 26 * row, 0);
						} else {
							g.drawFrame(imageBank.getImage(), 53, left + 19, top + 43 + 26 * row, 0);
						}
					}
					int itemX = left + 64;
					int itemY = top + 45 + row * 25;
					g.setColor(255, 255, 255);
					if (compoundCell >= 0) {
						TileLayer.drawText(g, ItemData.getText(product, 1), itemX, itemY, 0);
						g.drawFrame(curseIcons, ItemData.getValue(product, 4), itemX - 20, itemY, 0);
					}
				}
			}
			compoundCell = compoundMap.getScrollIndex();
			// Same thumb formula as page 1, with 27 pixels of travel.
			g.drawFrame(imageBank.getImage(), 57, left + 147, top + 62 + 27 * compoundCell / (compoundMap.entryCount() - 1), 0);
			TileLayer.drawText(g, heroStrings[12], left + 22, top + 120, 0);
			TileLayer.drawText(g, ItemData.getText(compoundMap.getField(compoundCell, 1), 2), left + 60, top + 120, 0);
			TileLayer.drawText(g, heroStrings[11], left + 25, top + 160, 0);
			// Ingredients lay out two per line, 70 pixels apart and 15 pixels down per pair, so
			// ingredient 3 lands at x + 70, y + 15. Each is grey when the inventory holds fewer
			// than needed.
			for (int n = 0; n < compoundMap.getField(compoundCell, 5); n++) {
				if (playerMap.countOf(compoundMap.getIngredient(compoundCell, n)) >= compoundMap.getIngredientAmount(compoundCell, n)) {
					g.setColor(255, 255, 255);
				} else {
					g.setColor(150, 150, 150);
				}
				TileLayer.drawText(g, ItemData.getText(compoundMap.getIngredient(compoundCell, n), 1), left + 25 + n % 2 * 70, top + 175 + n / 2 * 15, 0);
				TileLayer.drawText(g, heroStrings[13], left + 70 + n % 2 * 70, top + 175 + n / 2 * 15, 0);
				TileLayer.drawValue(g, compoundMap.getIngredientAmount(compoundCell, n), left + 80 + n % 2 * 70, top + 175 + n / 2 * 15, 1, false);
			}
			if (msgNoMoney) {
				imageBank.paint(g, 37, null, 0, GameState.screenHeight - 20);
				imageBank.paint(g, 30, null, GameState.screenWidth - 128 >> 1, GameState.screenHeight - 60 >> 1);
				g.setColor(255, 255, 255);
				TileLayer.drawText(g, heroStrings[15], GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - 10, 17);
				break;
			}
			if (msgDone) {
				imageBank.paint(g, 37, null, 0, GameState.screenHeight - 20);
				imageBank.paint(g, 30, null, GameState.screenWidth - 128 >> 1, GameState.screenHeight - 60 >> 1);
				g.setColor(255, 255, 255);
				TileLayer.drawText(g, heroStrings[14], GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - 10, 17);
				break;
			}
			if (msgConfirm) {
				imageBank.paint(g, 37, null, 0, GameState.screenHeight - 20);
				imageBank.paint(g, 38, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
				imageBank.paint(g, 30, null, GameState.screenWidth - 128 >> 1, GameState.screenHeight - 60 >> 1);
				g.setColor(255, 255, 255);
				TileLayer.drawText(g, heroStrings[37], GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - 10, 17);
				break;
			}
			if (GameScreen.swapKeys) {
				imageBank.paint(g, 44, null, 0, GameState.screenHeight - 20);
				break;
			}
			imageBank.paint(g, 44, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
			break;
		case 5:
			imageBank.paint(g, 15, null, left, top);
			g.setColor(255, 255, 255);
			for (int row = 0; row < curseMap.rows; row++) {
				for (int col = 0; col < curseMap.columns; col++) {
					// cellIndex holds an item id inside the loop; after it, cellIndex is reused
					// for the scroll index, which also picks the heroStrings description below.
					cellIndex = curseMap.getItemAt(col, row);
					g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
					if (curseMap.getCursorX() == col && curseMap.getCursorY() == row) {
						if (animTick % 4 > 2) {
							g.drawFrame(imageBank.getImage(), 53, left + 20, top + 43 + 22 * row, 0);
						} else {
							g.drawFrame(imageBank.getImage(), 53, left + 22, top + 43 + 22 * row, 0);
						}
					}
					int itemX = left + 50;
					int itemY = top + 45 + row * 22;
					g.setColor(255, 255, 255);
					if (cellIndex >= 0) {
						TileLayer.drawText(g, ItemData.getText(cellIndex, 1), itemX, itemY, 0);
					}
					// The owned mark comes from flagTable indexed by the item's field 4.
					if (!flagTable[ItemData.getValue(cellIndex, 4)]) {
						imageBank.paint(g, 46, null, itemX + 45, itemY - 3);
					} else {
						imageBank.paint(g, 45, null, itemX + 45, itemY - 3);
					}
				}
			}
			g.setColor(255, 255, 255);
			cellIndex = curseMap.getScrollIndex();
			g.drawFrame(imageBank.getImage(), 57, left + 147, top + 62 + 27 * cellIndex / (curseMap.entryCount() - 1), 0);
			TileLayer.drawText(g, heroStrings[9], left + 25, top + 110, 0);
			TileLayer.drawText(g, ItemData.getText(curseMap.getSelected(), 2), left + 25, top + 125, 0);
			if (GameScreen.textBox.isEmpty()) {
				GameScreen.textBox.setText(heroStrings[cellIndex], 130, 60, false, -1);
				break;
			}
			GameScreen.textBox.paint(g, left + 25, top + 155);
			// The first four entries also show IDX_CURSE_COUNT.
			if (cellIndex < 4) {
				TileLayer.drawValue(g, GameStats.stats[GameStats.IDX_CURSE_COUNT], left + 110, top + 185, 3, false);
			}
			break;
		default:
			break;
		}
		// The back soft key (image 43) is drawn on every page, on the side given by swapKeys.
		if (GameScreen.swapKeys) {
			imageBank.paint(g, 43, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
		} else {
			imageBank.paint(g, 43, null, 0, GameState.screenHeight - 20);
		}
	}

	/**
	 * Each bar is a full sprite clipped to a width proportional to its stat: 75 * health / max, so
	 * 150 of 300 shows 37 pixels. The clip is reset before the numbers are drawn.
	 */
	public void paintBars(ScreenGraphics g) {
		g.drawFrame(imageBank.getImage(), 49, 0, 0, 0);
		g.setClip(39, 8, 75 * GameStats.stats[GameStats.IDX_HEALTH] / GameStats.stats[GameStats.IDX_HEALTH_MAX], 5);
		g.drawFrame(imageBank.getImage(), 50, 39, 8, 0);
		g.setClip(34, 14, 81 * GameStats.stats[GameStats.IDX_GEMS] / GameStats.stats[GameStats.IDX_GEMS_MAX], 5);
		g.drawFrame(imageBank.getImage(), 51, 34, 14, 0);
		g.setClip(38, 20, 76 * GameStats.stats[GameStats.IDX_SKILL] / GameStats.stats[GameStats.IDX_SKILL_MAX], 5);
		g.drawFrame(imageBank.getImage(), 52, 38, 20, 0);
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.drawNumber(GameStats.stats[GameStats.IDX_LEVEL], numberImages[3], 0, 6, 9, 27, 10, 3);
		g.drawNumber(GameStats.stats[GameStats.IDX_HEALTH], numberImages[2], 0, 4, 5, 78, 8, 24);
		g.drawFrame(numberImages[2], 10, 80, 8, 17);
		g.drawNumber(GameStats.stats[GameStats.IDX_HEALTH_MAX], numberImages[2], 0, 4, 5, 83, 8, 20);
		g.drawNumber(GameStats.stats[GameStats.IDX_GEMS], numberImages[2], 0, 4, 5, 78, 14, 24);
		g.drawFrame(numberImages[2], 10, 80, 14, 17);
		g.drawNumber(GameStats.stats[GameStats.IDX_GEMS_MAX], numberImages[2], 0, 4, 5, 83, 14, 20);
		g.drawNumber(GameStats.stats[GameStats.IDX_SKILL], numberImages[2], 0, 4, 5, 78, 20, 24);
		g.drawFrame(numberImages[2], 10, 80, 20, 17);
		g.drawNumber(GameStats.stats[GameStats.IDX_SKILL_MAX], numberImages[2], 0, 4, 5, 83, 20, 20);
		// The skill icons are drawn only outside HUD mode; the fourth appears once IDX_FLAG_F is
		// set.
		if (!GameStats.flagHud) {
			imageBank.paint(g, 47, null, 65, GameState.screenHeight - 23);
			imageBank.paint(g, 48, null, 95, GameState.screenHeight - 23);
			imageBank.paint(g, 49, null, 125, GameState.screenHeight - 23);
			if (GameStats.stats[GameStats.IDX_FLAG_F] >= 1) {
				imageBank.paint(g, 50, null, 155, GameState.screenHeight - 23);
			}
		}
	}

	/**
	 * Replaces curseMap with one of the item tables: 0 and 1 are requested on entering status
	 * pages 4 and 5, and 2 and 3 both load the shop stock. Any exception is swallowed, which
	 * leaves the previous map in place.
	 */
	public static void loadItemMap(int kind) {
		try {
			if (kind == 0) {
				curseMap = new ItemMap("/curse.bin");
			} else if (kind == 1) {
				curseMap = new ItemMap("/achievement.bin");
			} else if (kind == 2) {
				curseMap = new ItemMap("/shop.bin");
			} else if (kind == 3) {
				curseMap = new ItemMap("/shop.bin");
			}
			curseMap.setLayout(1, 3, false);
			GameScreen.textBox.clear();
		} catch (Exception e) {}
	}

	/**
	 * Loads the numbered question file and puts its text into the scrolling text box, with
	 * answerIndex back at 0.
	 */
	public static void loadQuestion(int index) {
		questionStrings = TileLayer.loadStrings("/string/question" + index + ".str");
		GameScreen.textBox.clear();
		GameScreen.textBox.setText(questionStrings[1], 120, 45, true, 1);
		answerIndex = 0;
	}

	public void paintQuestion(ScreenGraphics g) {
		int panelW = 178;
		int panelH = 200;
		int left = GameState.screenWidth - panelW >> 1;
		int top = GameState.screenHeight - panelH >> 1;
		imageBank.paint(g, 20, null, left, top);
		g.setColor(255, 255, 255);
		TileLayer.drawText(g, questionStrings[0], GameState.screenWidth >> 1, top + 50, 17);
		GameScreen.textBox.paintScroll(g, left + 30, top + 70, -1, 45, true);
		TileLayer.drawText(g, questionStrings[2], left + 60, top + 140, 0);
		TileLayer.drawText(g, questionStrings[3], left + 60, top + 160, 0);
		TileLayer.drawText(g, questionStrings[4], left + 60, top + 180, 0);
		g.drawFrame(imageBank.getImage(), 53, left + 30, top + 138 + answerIndex * 20, 0);
	}

	/**
	 * 14 or 0 and 15 or 1 cycle answerIndex through 0 to 2 with wraparound. Confirm closes the
	 * question and starts a door script for GameStats.eventId 200 to 202: answer 1 gets the _0
	 * script and an effect, the others the _1 script. 13 closes without a script.
	 */
	public void questionKeyPressed(int key) {
		if (key != 14 && key != 0) {
			if (key != 15 && key != 1) {
				if (key != 18 && key != 4 && key != 12) {
					if (key == 13) {
						GameScreen.textBox.clear();
						setState((byte) 0);
					}
				} else if (answerIndex == 1) {
					GameScreen.textBox.clear();
					setState((byte) 0);
					GameState.hud.addEffect((byte) 2, (byte) 0, (byte) -10, (short) 10);
					if (GameStats.eventId == 200) {
						Dialog.show(0, "DoorEvent_0", "DoorEvent_0_0");
					} else if (GameStats.eventId == 201) {
						Dialog.show(0, "DoorEvent_1", "DoorEvent_1_0");
					} else if (GameStats.eventId == 202) {
						Dialog.show(0, "DoorEvent_2", "DoorEvent_2_0");
					}
				} else {
					GameScreen.textBox.clear();
					setState((byte) 0);
					if (GameStats.eventId == 200) {
						Dialog.show(0, "DoorEvent_0", "DoorEvent_0_1");
					} else if (GameStats.eventId == 201) {
						Dialog.show(0, "DoorEvent_1", "DoorEvent_1_1");
					} else if (GameStats.eventId == 202) {
						Dialog.show(0, "DoorEvent_2", "DoorEvent_2_1");
					}
				}
			} else {
				answerIndex = ++answerIndex > 2 ? 0 : answerIndex;
			}
		} else {
			answerIndex = --answerIndex < 0 ? 2 : answerIndex;
		}
	}

	/**
	 * Save screen by subState. In step 1 the save is written from inside paint, saveStats then
	 * saveGame, and saveGame sets subState to 2 so the write happens on one frame only.
	 */
	public void paintSave(ScreenGraphics g) {
		int panelW = 180;
		int panelH = 200;
		int left = GameState.screenWidth - panelW >> 1;
		int top = GameState.screenHeight - panelH >> 1;
		if (subState == 0) {
			imageBank.paint(g, 21, null, left, top);
		} else if (subState == 1) {
			imageBank.paint(g, 30, null, GameState.screenWidth - 128 >> 1, GameState.screenHeight - 60 >> 1);
			g.setRGB(16777215);
			TileLayer.drawText(g, heroStrings[38], GameState.screenWidth >> 1, GameState.screenHeight - 20 >> 1, 17);
			saveStats();
			saveGame();
		} else if (subState == 2) {
			imageBank.paint(g, 30, null, GameState.screenWidth - 128 >> 1, GameState.screenHeight - 60 >> 1);
			g.setRGB(16777215);
			TileLayer.drawText(g, heroStrings[39], GameState.screenWidth >> 1, GameState.screenHeight - 20 >> 1, 17);
		}
		if (subState != 1) {
			if (GameScreen.swapKeys) {
				imageBank.paint(g, 37, null, 0, GameState.screenHeight - 20);
				imageBank.paint(g, 43, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
			} else {
				imageBank.paint(g, 43, null, 0, GameState.screenHeight - 20);
				imageBank.paint(g, 37, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
			}
		}
	}

	/**
	 * Step 0: confirm starts the save and 13 returns to play. Step 2: confirm or 13 returns and
	 * resets the screen. Keys in step 1 are ignored until paint has finished the save.
	 */
	public void saveKeyPressed(int key) {
		if (subState == 0) {
			if (key != 14 && key != 0 && key != 15 && key != 1) {
				if (key != 18 && key != 4 && key != 12) {
					if (key == 13) {
						setState((byte) 0);
						subState = 0;
						subSelect = 0;
					}
				} else {
					subState = 1;
				}
			}
		} else if (subState == 2 && (key == 18 || key == 4 || key == 12 || key == 13)) {
			setState((byte) 0);
			subState = 0;
			subSelect = 0;
		}
	}

	public static void releaseShop() {
		shopStrings = null;
		GameScreen.textBox.clear();
		System.gc();
	}

	/**
	 * The shop opens on the buy list, with its stock loaded into curseMap.
	 */
	public static void openShop() {
		shopState = 1;
		shopSelect = 0;
		shopStrings = TileLayer.loadStrings("/string/shop.str");
		loadItemMap(2);
		GameScreen.textBox.clear();
	}

	public void paintShop(ScreenGraphics g) {
		switch (shopState) {
		case 1:
			paintBuy(g);
			break;
		case 2:
			paintSell(g);
			break;
		default:
			break;
		}
	}

	/**
	 * 16 or 2 and 17 or 3 flip between buy and sell while neither dialog is mid-transaction; every
	 * key is then also passed to the active list's handler, which ignores these keys. Leaving with
	 * 13 offers payment kind 3 unless flagCheat is owned or GameLoader.state is 0.
	 */
	public void shopKeyPressed(int key) {
		if (key != 16 && key != 2) {
			if (key != 17 && key != 3) {
				if (key == 13 && shopPhase == 0 && buyPhase == 0) {
					setState((byte) 0);
					releaseShop();
					if (GameLoader.state != 0 && !flagCheat) {
						actionKind = 3;
						openPayment();
					}
				}
			} else if (shopPhase == 0 && buyPhase == 0) {
				// With only states 1 and 2, both directions simply toggle.
				shopState = ++shopState > 2 ? 1 : shopState;
				if (shopState == 1) {
					loadItemMap(2);
				} else {
					playerMap.setLayout(1, 3, false);
				}
			}
		} else if (shopPhase == 0 && buyPhase == 0) {
			shopState = --shopState < 1 ? 2 : shopState;
			if (shopState == 1) {
				loadItemMap(2);
			} else {
				playerMap.setLayout(1, 3, false);
			}
		}
		switch (shopState) {
		case 1:
			buyKeyPressed(key);
			break;
		case 2:
			sellKeyPressed(key);
			break;
		default:
			break;
		}
	}

	/**
	 * Sell page. Items sell for half of field 3 by a right shift, so a price of 75 sells for 37.
	 * While shopPhase is 1 the total for shopCount is worked out here and stored in shopTotal for
	 * the key handler.
	 */
	public void paintSell(ScreenGraphics g) {
		int panelW = 176;
		int panelH = 200;
		int left = GameState.screenWidth - panelW >> 1;
		int top = GameState.screenHeight - panelH >> 1;
		imageBank.paint(g, 17, null, left, top);
		g.setColor(255, 255, 255);
		g.drawNumber(Inventory.gold, numberImages[3], 0, 6, 11, left + 80, top + 138, 0);
		for (int row = 0; row < playerMap.rows; row++) {
			for (int col = 0; col < playerMap.columns; col++) {
				int itemId = playerMap.getItemAt(col, row);
				if (playerMap.getCursorX() == col && playerMap.getCursorY() == row && playerMap.entryCount() > 0) {
					if (animTick % 4 > 2) {
						g.drawFrame(imageBank.getImage(), 53, left + 17, top + 60 + 26 * row, 0);
					} else {
						g.drawFrame(imageBank.getImage(), 53, left + 19, top + 60 + 26 * row, 0);
					}
				}
				int itemX = left + 45;
				int itemY = top + 62 + row * 26;
				g.setColor(255, 255, 255);
				if (itemId >= 0) {
					TileLayer.drawText(g, ItemData.getText(itemId, 1), itemX + 30, itemY, 0);
					g.drawFrame(itemIcons, ItemData.getValue(itemId, 4), itemX, itemY, 0);
					g.drawNumber(playerMap.getAmountAt(col, row), numberImages[4], 0, 5, 9, itemX + 20, itemY + 9, 0);
				}
			}
		}
		if (playerMap.entryCount() != 0) {
			int scroll = playerMap.getScrollIndex();
			if (playerMap.entryCount() != 1) {
				g.drawFrame(imageBank.getImage(), 57, left + 142, top + 78 + 27 * scroll / (playerMap.entryCount() - 1), 0);
			} else {
				g.drawFrame(imageBank.getImage(), 57, left + 142, top + 78 + 27, 0);
			}
			TileLayer.drawText(g, shopStrings[2], left + 25, top + 160, 0);
			TileLayer.drawValue(g, ItemData.getValue(playerMap.getSelected(), 3) >> 1, left + 70, top + 160, 4, false);
			if (GameScreen.textBox.isEmpty()) {
				GameScreen.textBox.setText(ItemData.getText(playerMap.getSelected(), 2), 135, 15, true, 1);
			} else {
				GameScreen.textBox.paintScroll(g, left + 25, top + 175, -1, 15, true);
			}
		}
		switch (shopPhase) {
		case 0:
			animTick++;
			if (animTick > 100) {
				animTick = 0;
			}
			break;
		case 1: {
			imageBank.paint(g, 18, null, left + 38, top + 70);
			// Example: price 75 and count 3 give 37 * 3 = 111.
			shopTotal = (ItemData.getValue(playerMap.getSelected(), 3) >> 1) * shopCount;
			g.drawNumber(shopCount, numberImages[3], 0, 6, 11, left + 38 + 66, top + 70 + 16, 17);
			g.setColor(255, 255, 255);
			TileLayer.drawText(g, shopStrings[2], left + 38 + 10, top + 70 + 40, 0);
			g.setColor(255, 255, 255);
			TileLayer.drawValue(g, shopTotal, left + 38 + 50, top + 70 + 40, 6, false);
			break;
		}
		case 2:
			imageBank.paint(g, 30, null, GameState.screenWidth - 128 >> 1, GameState.screenHeight - 60 >> 1);
			g.setColor(255, 255, 255);
			TileLayer.drawText(g, shopStrings[7], (GameState.screenWidth - 128 >> 1) + 50, (GameState.screenHeight - 60 >> 1) + 15, 1 | 0x10);
			break;
		case 3:
			imageBank.paint(g, 30, null, GameState.screenWidth - 128 >> 1, GameState.screenHeight - 60 >> 1);
			g.setColor(255, 255, 255);
			TileLayer.drawText(g, shopStrings[8], (GameState.screenWidth - 128 >> 1) + 50, (GameState.screenHeight - 60 >> 1) + 15, 1 | 0x10);
			break;
		default:
			break;
		}
		if (GameScreen.swapKeys) {
			imageBank.paint(g, 37, null, 0, GameState.screenHeight - 20);
			imageBank.paint(g, 43, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
		} else {
			imageBank.paint(g, 43, null, 0, GameState.screenHeight - 20);
			imageBank.paint(g, 37, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
		}
	}

	/**
	 * Sell flow: confirm goes 0 to 1 (only if something is owned), 1 to 2, then sells and goes to
	 * 3, then back to 0; 13 steps back (2 to 1, 1 or 3 to 0). In phase 1 the list keys change
	 * shopCount between 1 and the owned amount.
	 */
	public void sellKeyPressed(int key) {
		if (key != 14 && key != 0) {
			if (key != 15 && key != 1) {
				if (key != 12 && key != 18 && key != 4) {
					if (key == 13) {
						switch (shopPhase) {
						case 1:
							shopPhase = 0;
							break;
						case 2:
							shopPhase = 1;
							break;
						case 3:
							shopPhase = 0;
							break;
						default:
							break;
						}
					}
				} else {
					switch (shopPhase) {
					case 0:
						if (playerMap.itemCount() > 0) {
							shopPhase = 1;
							shopCount = 1;
						}
						break;
					case 1:
						shopPhase = 2;
						break;
					case 2: {
						// Credits the total painted in phase 1 and removes that many of the
						// selected item; count and total are then reset for the next sale.
						Inventory.gold += shopTotal;
						playerMap.removeItem(playerMap.getSelected(), shopCount);
						GameScreen.textBox.clear();
						shopPhase = 3;
						shopTotal = 0;
						shopCount = 1;
						break;
					}
					case 3:
						shopPhase = 0;
						break;
					default:
						break;
					}
				}
			} else {
				switch (shopPhase) {
				case 0:
					if (playerMap.itemCount() > 0) {
						playerMap.next(playerMap.columns);
						GameScreen.textBox.clear();
					}
					break;
				case 1:
					if (shopCount != playerMap.getSelectedAmount()) {
						shopCount++;
					}
					break;
				default:
					break;
				}
			}
		} else {
			switch (shopPhase) {
			case 0:
				if (playerMap.itemCount() > 0) {
					playerMap.previous(playerMap.columns);
					GameScreen.textBox.clear();
				}
				break;
			case 1:
				if (shopCount != 1) {
					shopCount--;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Buy page for the shop stock in curseMap. In phase 1, buyCost is worked out here as price
	 * times count and drawn grey when above gold; the key handler charges this stored value.
	 */
	public void paintBuy(ScreenGraphics g) {
		int panelW = 176;
		int panelH = 200;
		int left = GameState.screenWidth - panelW >> 1;
		int top = GameState.screenHeight - panelH >> 1;
		imageBank.paint(g, 16, null, left, top);
		g.setColor(255, 255, 255);
		g.drawNumber(Inventory.gold, numberImages[3], 0, 6, 11, left + 80, top + 138, 0);
		for (int row = 0; row < curseMap.rows; row++) {
			for (int col = 0; col < curseMap.columns; col++) {
				int itemId = curseMap.getItemAt(col, row);
				if (curseMap.getCursorX() == col && curseMap.getCursorY() == row) {
					if (animTick % 4 > 2) {
						g.drawFrame(imageBank.getImage(), 53, left + 17, top + 60 + 26 * row, 0);
					} else {
						g.drawFrame(imageBank.getImage(), 53, left + 19, top + 60 + 26 * row, 0);
					}
				}
				int itemX = left + 45;
				int itemY = top + 62 + row * 26;
				g.setColor(255, 255, 255);
				if (itemId >= 0) {
					TileLayer.drawText(g, ItemData.getText(itemId, 1), itemX + 20, itemY, 0);
					g.drawFrame(itemIcons, ItemData.getValue(itemId, 4), itemX, itemY, 0);
				}
			}
		}
		int scroll = curseMap.getScrollIndex();
		g.drawFrame(imageBank.getImage(), 57, left + 142, top + 78 + 27 * scroll / (curseMap.entryCount() - 1), 0);
		TileLayer.drawText(g, shopStrings[2], left + 25, top + 160, 0);
		TileLayer.drawValue(g, ItemData.getValue(curseMap.getSelected(), 3), left + 70, top + 160, 4, false);
		if (GameScreen.textBox.isEmpty()) {
			GameScreen.textBox.setText(ItemData.getText(curseMap.getSelected(), 2), 135, 15, true, 1);
		} else {
			GameScreen.textBox.paintScroll(g, left + 25, top + 175, -1, 15, true);
		}
		switch (buyPhase) {
		case 0:
			animTick++;
			if (animTick > 100) {
				animTick = 0;
			}
			break;
		case 1: {
			imageBank.paint(g, 18, null, left + 38, top + 70);
			buyCost = ItemData.getValue(curseMap.getSelected(), 3) * buyCount;
			g.drawNumber(buyCount, numberImages[3], 0, 6, 11, left + 38 + 66, top + 70 + 16, 17);
			g.setColor(255, 255, 255);
			TileLayer.drawText(g, shopStrings[2], left + 38 + 10, top + 70 + 40, 0);
			if (buyCost > Inventory.gold) {
				g.setColor(150, 150, 150);
			} else {
				g.setColor(255, 255, 255);
			}
			TileLayer.drawValue(g, buyCost, left + 38 + 50, top + 70 + 40, 6, false);
			break;
		}
		case 2:
			imageBank.paint(g, 30, null, GameState.screenWidth - 128 >> 1, GameState.screenHeight - 60 >> 1);
			g.setColor(255, 255, 255);
			TileLayer.drawText(g, shopStrings[4], (GameState.screenWidth - 128 >> 1) + 50, (GameState.screenHeight - 60 >> 1) + 15, 1 | 0x10);
			break;
		case 3:
			imageBank.paint(g, 30, null, GameState.screenWidth - 128 >> 1, GameState.screenHeight - 60 >> 1);
			g.setColor(255, 255, 255);
			TileLayer.drawText(g, shopStrings[5], (GameState.screenWidth - 128 >> 1) + 50, (GameState.screenHeight - 60 >> 1) + 15, 1 | 0x10);
			break;
		default:
			break;
		}
		if (GameScreen.swapKeys) {
			imageBank.paint(g, 37, null, 0, GameState.screenHeight - 20);
			imageBank.paint(g, 43, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
		} else {
			imageBank.paint(g, 43, null, 0, GameState.screenHeight - 20);
			imageBank.paint(g, 37, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
		}
	}

	/**
	 * Buy flow: confirm goes 0 to 1, then buys if gold covers buyCost (phase 2) or refuses (phase
	 * 3), and a further confirm returns to 0. 13 returns to 0 from any later phase. buyCount stays
	 * between 1 and 99.
	 */
	public void buyKeyPressed(int key) {
		if (key != 14 && key != 0) {
			if (key != 15 && key != 1) {
				if (key != 12 && key != 18 && key != 4) {
					if (key == 13) {
						switch (buyPhase) {
						case 1:
							buyPhase = 0;
							break;
						case 2:
							buyPhase = 0;
							break;
						case 3:
							buyPhase = 0;
							break;
						default:
							break;
						}
					}
				} else {
					switch (buyPhase) {
					case 0:
						buyPhase = 1;
						buyCount = 1;
						break;
					case 1:
						if (Inventory.gold >= buyCost) {
							Inventory.gold -= buyCost;
							playerMap.addItem(curseMap.getSelected(), buyCount);
							// TaskLog is told once per unit, so buying 3 reports the item three
							// times.
							for (int n = 0; n < buyCount; n++) {
								TaskLog.onItemBought(curseMap.getSelected());
							}
							buyPhase = 2;
							buyCost = 0;
							buyCount = 1;
							break;
						}
						buyPhase = 3;
						buyFails++;
						buyCost = 0;
						buyCount = 1;
						break;
					case 2:
						buyPhase = 0;
						break;
					case 3:
						// After the third refusal (buyFails above 2), dismissing it offers payment
						// kind 4 and restarts the count.
						if (buyFails > 2 && GameLoader.state != 0) {
							buyFails = 0;
							buyPhase = 0;
							actionKind = 4;
							openPayment();
							break;
						}
						buyPhase = 0;
						break;
					default:
						break;
					}
				}
			} else {
				switch (buyPhase) {
				case 0:
					curseMap.next(curseMap.columns);
					GameScreen.textBox.clear();
					break;
				case 1:
					if (buyCount != 99) {
						buyCount++;
					}
					break;
				default:
					break;
				}
			}
		} else {
			switch (buyPhase) {
			case 0:
				curseMap.previous(curseMap.columns);
				GameScreen.textBox.clear();
				break;
			case 1:
				if (buyCount != 1) {
					buyCount--;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Draws and ages the queued texts. A nonzero value draws digits at its world position minus
	 * the camera, drifting 2 pixels sideways by direction (0 right, 2 left) and rising 4 pixels a
	 * frame for kind 1 or 2 otherwise; kind 2 shows cue string 9 instead of digits. A zero value
	 * shows cue string kind at a fixed spot. Entries go once age passes 20.
	 */
	public void paintFloatingTexts(ScreenGraphics g) {
		g.setColor(255, 0, 0);
		for (int n = 0; n < pending.size(); n++) {
			FloatText text = (FloatText) pending.elementAt(n);
			if (text.value != 0) {
				if (text.kind == 1) {
					g.drawNumber(text.value, numberImages[0], 10, 19, 22, text.x - Camera.getX(), text.y - Camera.getY(), 17);
				} else if (text.kind == 2) {
					g.setColor(255, 255, 0);
					TileLayer.drawText(g, cueStrings[9], text.x - Camera.getX() - 30, text.y - Camera.getY(), 0);
				} else {
					g.drawNumber(text.value, numberImages[1], 10, 9, 11, text.x - Camera.getX(), text.y - Camera.getY(), 17);
				}
				if (text.direction == 0) {
					text.x += 2;
				} else if (text.direction == 2) {
					text.x -= 2;
				}
				if (text.kind == 1) {
					text.y -= 4;
				} else {
					text.y -= 2;
				}
			} else {
				g.setColor(255, 255, 0);
				TileLayer.drawText(g, cueStrings[text.kind], 5, 80, 0);
			}
			text.age++;
			if (text.age > 20) {
				pending.removeElement(text);
			}
		}
		// Aux entries show text only when value is 0, stacked 18 pixels apart from y 80 by their
		// queue position.
		for (int n = 0; n < pendingAux.size(); n++) {
			FloatText text = (FloatText) pendingAux.elementAt(n);
			if (text.value == 0) {
				g.setColor(255, 255, 0);
				TileLayer.drawText(g, cueStrings[text.kind], 5, 80 + n * 18, 0);
			}
			text.age++;
			if (text.age > 20) {
				pendingAux.removeElement(text);
			}
		}
	}

	public void resetHint() {
		shakeX = 0;
		shakeY = 0;
		showHint = true;
		hintShown = false;
		hintBlink = false;
		hintTimer = 0;
	}

	/**
	 * Right-aligns cue string 11 by assuming 15 pixels per character: 8 characters on a 240-wide
	 * screen start at x 120.
	 */
	public void paintHint(ScreenGraphics g) {
		if (showHint) {
			g.setRGB(16776960);
			TileLayer.drawText(g, cueStrings[11], GameState.screenWidth - cueStrings[11].length * 15, 40, 0);
		}
	}

	/**
	 * Stage hints are suppressed in HUD mode and during scene changes.
	 */
	public void paintStageHint(ScreenGraphics g) {
		if (!GameStats.flagHud && !SceneChange.running && !SceneChange.requested) {
			if (GameState.stage.getStage() == 10) {
				// Stage hints stay on screen until Level.killCount reaches that stage's threshold.
				if (Level.killCount < 10 && GameStats.flags[5]) {
					paintHint(g);
				}
			} else if (GameState.stage.getStage() == 12) {
				if (Level.killCount < 11) {
					paintHint(g);
				}
			} else if (GameState.stage.getStage() == 16) {
				if (Level.killCount < 17) {
					paintHint(g);
				}
			} else if (GameState.stage.getStage() == 20) {
				if (Level.killCount < 8) {
					paintHint(g);
				}
			} else if (GameState.stage.getStage() == 25) {
				if (Level.killCount < 10) {
					paintHint(g);
				}
			} else if (GameState.stage.getStage() == 28) {
				if (Level.killCount < 9) {
					paintHint(g);
				}
			} else if (GameState.stage.getStage() == 33) {
				if (Level.killCount < 11) {
					paintHint(g);
				}
			} else if (GameState.stage.getStage() == 37 && Level.killCount < 11) {
				paintHint(g);
			}
		}
	}

	/**
	 * Kinds 1 and 2 run the same particle routine in two modes and kind 3 a different effect; kind
	 * 0 draws nothing. weatherName is rewritten on every frame to match.
	 */
	public void paintWeather(ScreenGraphics g) {
		switch (weatherKind) {
		case 0:
			weatherName = "\u6674\u5929";
			break;
		case 1:
			ParticleEffects.aniMode = 0;
			ParticleEffects.drawSnow(g, GameState.screenWidth, GameState.screenHeight);
			weatherName = "\u6a31\u82b1";
			break;
		case 2:
			ParticleEffects.aniMode = 1;
			ParticleEffects.drawSnow(g, GameState.screenWidth, GameState.screenHeight);
			weatherName = "\u767d\u96ea";
			break;
		case 3:
			ParticleEffects.drawFishTank(g, GameState.screenWidth, GameState.screenHeight);
			weatherName = "\u66b4\u96e8";
			break;
		default:
			break;
		}
	}

	/**
	 * Sets levelTier from the stage (below 7 gives 1, below 15 gives 2, below 24 gives 4, below 32
	 * gives 6, below 41 gives 8; higher stages keep the old tier), then walks layer 1 to open or
	 * hide actors already dealt with in this save and calls setupMonster for each.
	 */
	public void setupLevelTier() {
		if (GameState.stage.getStage() < 7) {
			levelTier = 1;
		} else if (GameState.stage.getStage() < 15) {
			levelTier = 2;
		} else if (GameState.stage.getStage() < 24) {
			levelTier = 4;
		} else if (GameState.stage.getStage() < 32) {
			levelTier = 6;
		} else if (GameState.stage.getStage() < 41) {
			levelTier = 8;
		}
		System.out.println("LV=============" + levelTier);
		for (int i = 0; i < GameState.saves.getCount(1); i++) {
			if (GameState.stage.getStage() == 2) {
				// Tags follow one rule: flagDone[k] puts the actor tagged k + 1 into state 1, here
				// flagDone[0] with tag 1 on stage 2.
				if (GameState.saves.getTag(1, i) == 1 && flagDone[0]) {
					GameState.saves.setState(1, i, (byte) 1);
				}
			} else if (GameState.stage.getStage() == 3) {
				if (GameState.saves.getTag(1, i) == 2 && flagDone[1]) {
					GameState.saves.setState(1, i, (byte) 1);
				}
			} else if (GameState.stage.getStage() == 4) {
				// Stage 4 uses actor indexes instead of tags: flagUnlock[0] hides actor 1 and sets
				// actor 2 to state 1.
				if (flagUnlock[0]) {
					if (i == 1) {
						GameState.saves.setHidden(1, i, true);
					} else if (i == 2) {
						GameState.saves.setState(1, i, (byte) 1);
					}
				}
			} else if (GameState.stage.getStage() == 5) {
				if (GameState.saves.getTag(1, i) == 3) {
					if (flagDone[2]) {
						GameState.saves.setState(1, i, (byte) 1);
					}
				} else if (GameState.saves.getTag(1, i) == 4) {
					if (flagDone[3]) {
						GameState.saves.setState(1, i, (byte) 1);
					}
				} else if (GameState.saves.getTag(1, i) == 5 && flagDone[4]) {
					GameState.saves.setState(1, i, (byte) 1);
				}
			} else if (GameState.stage.getStage() == 8) {
				// flagUnlock[n] sets the actor tagged 50 + n to state 1 and hides the one tagged
				// 100 + n; here n is 1 and 2.
				if (flagUnlock[1]) {
					if (GameState.saves.getTag(1, i) == 51) {
						GameState.saves.setState(1, i, (byte) 1);
					} else if (GameState.saves.getTag(1, i) == 101) {
						GameState.saves.setHidden(1, i, true);
					}
				}
				if (flagUnlock[2]) {
					if (GameState.saves.getTag(1, i) == 52) {
						GameState.saves.setState(1, i, (byte) 1);
					} else if (GameState.saves.getTag(1, i) == 102) {
						GameState.saves.setHidden(1, i, true);
					}
				}
				if (GameState.saves.getTag(1, i) == 6) {
					if (flagDone[5]) {
						GameState.saves.setState(1, i, (byte) 1);
					}
				} else if (GameState.saves.getTag(1, i) == 7) {
					if (flagDone[6]) {
						GameState.saves.setState(1, i, (byte) 1);
					}
				} else if (GameState.saves.getTag(1, i) == 8 && flagDone[7]) {
					GameState.saves.setState(1, i, (byte) 1);
				}
			} else if (GameState.stage.getStage() == 9) {
				if (GameState.saves.getTag(1, i) == 9 && flagDone[8]) {
					GameState.saves.setState(1, i, (byte) 1);
				}
			} else if (GameState.stage.getStage() == 10) {
				if (flagUnlock[3]) {
					if (GameState.saves.getTag(1, i) == 53) {
						GameState.saves.setState(1, i, (byte) 1);
					} else if (GameState.saves.getTag(1, i) == 103) {
						GameState.saves.setHidden(1, i, true);
					}
				}
				if (GameState.saves.getTag(1, i) == 10) {
					if (flagDone[9]) {
						GameState.saves.setState(1, i, (byte) 1);
					}
				} else if (GameState.saves.getTag(1, i) == 11) {
					if (flagDone[10]) {
						GameState.saves.setState(1, i, (byte) 1);
					}
				} else if (GameState.saves.getTag(1, i) == 12 && flagDone[11]) {
					GameState.saves.setState(1, i, (byte) 1);
				}
			} else if (GameState.stage.getStage() == 11) {
				if (flagUnlock[4]) {
					if (GameState.saves.getTag(1, i) == 54) {
						GameState.saves.setState(1, i, (byte) 1);
					} else if (GameState.saves.getTag(1, i) == 104) {
						GameState.saves.setHidden(1, i, true);
					}
				}
				if (GameState.saves.getTag(1, i) == 13 && flagDone[12]) {
					GameState.saves.setState(1, i, (byte) 1);
				}
			} else if (GameState.stage.getStage() == 12) {
				if (flagUnlock[5]) {
					if (GameState.saves.getTag(1, i) == 55) {
						GameState.saves.setState(1, i, (byte) 1);
					} else if (GameState.saves.getTag(1, i) == 105) {
						GameState.saves.setHidden(1, i, true);
					}
				}
			} else if (GameState.stage.getStage() == 13) {
				if (flagUnlock[6]) {
					if (GameState.saves.getTag(1, i) == 56) {
						GameState.saves.setState(1, i, (byte) 1);
					} else if (GameState.saves.getTag(1, i) == 106) {
						GameState.saves.setHidden(1, i, true);
					}
				}
				if (GameState.saves.getTag(1, i) == 14 && flagDone[13]) {
					GameState.saves.setState(1, i, (byte) 1);
				}
			} else if (GameState.stage.getStage() == 16) {
				if (flagUnlock[7]) {
					if (GameState.saves.getTag(1, i) == 57) {
						GameState.saves.setState(1, i, (byte) 1);
					} else if (GameState.saves.getTag(1, i) == 107) {
						GameState.saves.setHidden(1, i, true);
					}
				}
				if (GameState.saves.getTag(1, i) == 15 && flagDone[14]) {
					GameState.saves.setState(1, i, (byte) 1);
				}
			} else if (GameState.stage.getStage() == 17) {
				if (flagUnlock[8]) {
					if (GameState.saves.getTag(1, i) == 58) {
						GameState.saves.setState(1, i, (byte) 1);
					} else if (GameState.saves.getTag(1, i) == 108) {
						GameState.saves.setHidden(1, i, true);
					}
				}
				if (GameState.saves.getTag(1, i) == 16) {
					if (flagDone[15]) {
						GameState.saves.setState(1, i, (byte) 1);
					}
				} else if (GameState.saves.getTag(1, i) == 17 && flagDone[16]) {
					GameState.saves.setState(1, i, (byte) 1);
				}
			} else if (GameState.stage.getStage() == 18) {
				if (GameState.saves.getTag(1, i) == 18 && flagDone[17]) {
					GameState.saves.setState(1, i, (byte) 1);
				}
			} else if (GameState.stage.getStage() == 20) {
				if (GameState.saves.getTag(1, i) == 19 && flagDone[18]) {
					GameState.saves.setState(1, i, (byte) 1);
				}
			} else if (GameState.stage.getStage() == 25) {
				if (flagUnlock[9]) {
					if (GameState.saves.getTag(1, i) == 59) {
						GameState.saves.setState(1, i, (byte) 1);
					} else if (GameState.saves.getTag(1, i) == 109) {
						GameState.saves.setHidden(1, i, true);
					}
				}
				if (GameState.saves.getTag(1, i) == 20 && flagDone[19]) {
					GameState.saves.setState(1, i, (byte) 1);
				}
			} else if (GameState.stage.getStage() == 26) {
				if (GameState.saves.getTag(1, i) == 21) {
					if (flagDone[20]) {
						GameState.saves.setState(1, i, (byte) 1);
					}
				} else if (GameState.saves.getTag(1, i) == 22 && flagDone[21]) {
					GameState.saves.setState(1, i, (byte) 1);
				}
			} else if (GameState.stage.getStage() == 28) {
				if (flagUnlock[10]) {
					if (GameState.saves.getTag(1, i) == 60) {
						GameState.saves.setState(1, i, (byte) 1);
					} else if (GameState.saves.getTag(1, i) == 110) {
						GameState.saves.setHidden(1, i, true);
					}
				}
				if (GameState.saves.getTag(1, i) == 23 && flagDone[22]) {
					GameState.saves.setState(1, i, (byte) 1);
				}
			} else if (GameState.stage.getStage() == 29) {
				if (GameState.saves.getTag(1, i) == 24 && flagDone[23]) {
					GameState.saves.setState(1, i, (byte) 1);
				}
			} else if (GameState.stage.getStage() == 33) {
				if (flagUnlock[11]) {
					if (GameState.saves.getTag(1, i) == 61) {
						GameState.saves.setState(1, i, (byte) 1);
					} else if (GameState.saves.getTag(1, i) == 111) {
						GameState.saves.setHidden(1, i, true);
					}
				}
				if (GameState.saves.getTag(1, i) == 25) {
					if (flagDone[24]) {
						GameState.saves.setState(1, i, (byte) 1);
					}
				} else if (GameState.saves.getTag(1, i) == 26 && flagDone[25]) {
					GameState.saves.setState(1, i, (byte) 1);
				}
			} else if (GameState.stage.getStage() == 34) {
				// On stage 34 only the first set flag among flagUnlock[12] to [15] is applied,
				// because the tests are chained with else.
				if (flagUnlock[12]) {
					if (GameState.saves.getTag(1, i) == 62) {
						GameState.saves.setState(1, i, (byte) 1);
					} else if (GameState.saves.getTag(1, i) == 112) {
						GameState.saves.setHidden(1, i, true);
					}
				} else if (flagUnlock[13]) {
					if (GameState.saves.getTag(1, i) == 63) {
						GameState.saves.setState(1, i, (byte) 1);
					} else if (GameState.saves.getTag(1, i) == 113) {
						GameState.saves.setHidden(1, i, true);
					}
				} else if (flagUnlock[14]) {
					if (GameState.saves.getTag(1, i) == 64) {
						GameState.saves.setState(1, i, (byte) 1);
					} else if (GameState.saves.getTag(1, i) == 114) {
						GameState.saves.setHidden(1, i, true);
					}
				} else if (flagUnlock[15]) {
					if (GameState.saves.getTag(1, i) == 65) {
						GameState.saves.setState(1, i, (byte) 1);
					} else if (GameState.saves.getTag(1, i) == 115) {
						GameState.saves.setHidden(1, i, true);
					}
				}
				if (GameState.saves.getTag(1, i) == 27) {
					if (flagDone[26]) {
						GameState.saves.setState(1, i, (byte) 1);
					}
				} else if (GameState.saves.getTag(1, i) == 28 && flagDone[27]) {
					GameState.saves.setState(1, i, (byte) 1);
				}
			}
			// Each actor's stats are rebuilt after its state has been adjusted.
			setupMonster(i, levelTier);
		}
	}

	/**
	 * Fills row index of sceneStats for a layer-1 actor from its type: types 3 to 6 scale with
	 * tier, 7 and 8 are fixed, 9 depends on the stage, and 51 and 45 set column 2 and zero the
	 * rest. Example: type 5 on tier 4 gets 800 in columns 1 and 2 and 40 in columns 4 and 5. Other
	 * types keep whatever the row held.
	 */
	public static void setupMonster(int index, int tier) {
		if (GameState.saves.getType(1, index) == 51) {
			sceneStats[index][0] = 0;
			sceneStats[index][1] = 0;
			sceneStats[index][2] = 300;
			sceneStats[index][3] = 0;
			sceneStats[index][4] = 0;
			sceneStats[index][5] = 0;
		} else if (GameState.saves.getType(1, index) == 45) {
			sceneStats[index][0] = 0;
			sceneStats[index][1] = 0;
			sceneStats[index][2] = 200;
			sceneStats[index][3] = 0;
			sceneStats[index][4] = 0;
			sceneStats[index][5] = 0;
		} else if (GameState.saves.getType(1, index) == 3) {
			sceneStats[index][0] = 0;
			sceneStats[index][1] = 100 * tier;
			sceneStats[index][2] = 100 * tier;
			sceneStats[index][3] = 1;
			sceneStats[index][4] = 10;
			sceneStats[index][5] = 3 * tier;
		} else if (GameState.saves.getType(1, index) == 4) {
			sceneStats[index][0] = 0;
			sceneStats[index][1] = 100 * tier;
			sceneStats[index][2] = 100 * tier;
			sceneStats[index][3] = 1;
			sceneStats[index][4] = 15 * tier;
			sceneStats[index][5] = 5 * tier;
		} else if (GameState.saves.getType(1, index) == 5) {
			sceneStats[index][0] = 0;
			sceneStats[index][1] = 200 * tier;
			sceneStats[index][2] = 200 * tier;
			sceneStats[index][3] = 1;
			sceneStats[index][4] = 10 * tier;
			sceneStats[index][5] = 10 * tier;
		} else if (GameState.saves.getType(1, index) == 6) {
			sceneStats[index][0] = 0;
			sceneStats[index][1] = 250 * tier;
			sceneStats[index][2] = 250 * tier;
			sceneStats[index][3] = 1;
			sceneStats[index][4] = 10 * tier;
			sceneStats[index][5] = 10 * tier;
		} else if (GameState.saves.getType(1, index) == 7) {
			sceneStats[index][0] = 0;
			sceneStats[index][1] = 10000;
			sceneStats[index][2] = 10000;
			sceneStats[index][3] = 50;
			sceneStats[index][4] = 0;
			sceneStats[index][5] = 100;
		} else if (GameState.saves.getType(1, index) == 8) {
			sceneStats[index][0] = 0;
			sceneStats[index][1] = 40000;
			sceneStats[index][2] = 40000;
			sceneStats[index][3] = 80;
			sceneStats[index][4] = 0;
			sceneStats[index][5] = 150;
		} else if (GameState.saves.getType(1, index) == 9) {
			if (GameState.stage.getStage() == 0) {
				sceneStats[index][0] = 0;
				sceneStats[index][1] = 100000;
				sceneStats[index][2] = 100000;
				sceneStats[index][3] = 100;
				sceneStats[index][4] = 0;
				sceneStats[index][5] = 100;
			} else if (GameState.stage.getStage() == 22) {
				sceneStats[index][0] = 0;
				sceneStats[index][1] = 25000;
				sceneStats[index][2] = 25000;
				sceneStats[index][3] = 100;
				sceneStats[index][4] = 0;
				sceneStats[index][5] = 150;
			} else {
				sceneStats[index][0] = 0;
				sceneStats[index][1] = 100000;
				sceneStats[index][2] = 100000;
				sceneStats[index][3] = 100;
				sceneStats[index][4] = 0;
				sceneStats[index][5] = 300;
			}
		}
	}

	public void releaseSceneNames() {
		sceneNames = null;
		sceneTimer = 0;
		System.gc();
	}

	/**
	 * Only stages below 7 get a name put in the text box; later stages still run the timer in
	 * paintSceneName.
	 */
	public void showSceneName() {
		sceneNames = TileLayer.loadStrings("/string/sceneName.str");
		sceneTimer = 0;
		sceneNameShowing = true;
		if (GameState.stage.getStage() < 7) {
			GameScreen.textBox.clear();
			GameScreen.textBox.setText(sceneNames[GameState.stage.getStage()], GameState.screenWidth, GameState.screenHeight, true, 0);
		}
	}

	public void paintSceneName(ScreenGraphics g) {
		if (!sceneNameShowing) {
			return;
		}
		if (GameState.stage.getStage() < 7) {
			// x centres the name from its length minus 2 times the character width, plus
			// Randomizer.next(2) of jitter; y rises one pixel every two frames.
			GameScreen.textBox.paint(g, (GameState.screenWidth - (sceneNames[GameState.stage.getStage()].length - 2) * GameScreen.textBox.charWidth() >> 1) + Randomizer.next(2),
					(GameState.screenHeight - GameScreen.textBox.lineHeight() >> 1) - (sceneTimer >> 1));
		}
		sceneTimer++;
		// After 51 frames the name hides and its strings are released.
		if (sceneTimer > 50) {
			sceneNameShowing = false;
			GameScreen.textBox.clear();
			releaseSceneNames();
		}
	}

	/**
	 * The combo count shows for 100 frames, blinking after frame 80 (drawn when the timer % 4 is 0
	 * or 1). At 100 the best combo is kept in IDX_COMBO_MAX and both values reset. Nothing
	 * advances in HUD mode.
	 */
	public void paintCombo(ScreenGraphics g) {
		if (GameStats.flagHud) {
			return;
		}
		if (comboScore > 0) {
			if (comboTimer > 80) {
				if (comboTimer % 4 == 0 || comboTimer % 4 == 1) {
					g.drawNumber(comboScore, numberImages[5], 0, 18, 29, GameState.screenWidth - 30, 60, 24);
					g.drawFrame(numberImages[5], 10, 211, 60, 0);
				}
			} else {
				g.drawNumber(comboScore, numberImages[5], 0, 18, 29, GameState.screenWidth - 30, 60, 24);
				g.drawFrame(numberImages[5], 10, 211, 60, 0);
			}
			comboTimer++;
			if (comboTimer >= 100) {
				if (GameStats.stats[GameStats.IDX_COMBO_MAX] < comboScore) {
					GameStats.stats[GameStats.IDX_COMBO_MAX] = comboScore;
				}
				comboTimer = 0;
				comboScore = 0;
			}
		}
	}

	/**
	 * Clears the target bar and the combo, saving the combo into IDX_COMBO_MAX first so a stage
	 * change does not lose a better score.
	 */
	public static void resetCombo() {
		targetBarShown = false;
		targetType = 0;
		targetHealth = 0;
		targetHealthMax = 0;
		targetBarTimer = 0;
		if (GameStats.stats[GameStats.IDX_COMBO_MAX] < comboScore) {
			GameStats.stats[GameStats.IDX_COMBO_MAX] = comboScore;
		}
		comboTimer = 0;
		comboScore = 0;
	}

	/**
	 * Draws the portrait for targetType (3 to 9) and a red bar clipped to the health ratio; kinds
	 * 3 to 6 use a 35-pixel bar and 7 to 9 a 75-pixel one, so 50 of 200 health shows 8 pixels on
	 * the short bar. After frame 80 it blinks, and it hides at 100.
	 */
	public void paintTargetBar(ScreenGraphics g) {
		if (targetBarShown && !GameStats.flagHud) {
			if (targetBarTimer > 80) {
				if (targetBarTimer % 4 == 0 || targetBarTimer % 4 == 1) {
					switch (targetType) {
					case 3:
						imageBank.paint(g, 23, null, 0, 40);
						// The bar width scales targetHealth over targetHealthMax, which must not be 0
						// while targetBarShown is set.
						g.setClip(25, 59, 35 * targetHealth / targetHealthMax, 2);
						g.setRGB(16711680);
						g.fillRect(25, 59, 35, 2);
						break;
					case 4:
						imageBank.paint(g, 22, null, 0, 40);
						g.setClip(25, 59, 35 * targetHealth / targetHealthMax, 2);
						g.setRGB(16711680);
						g.fillRect(25, 59, 35, 2);
						break;
					case 5:
						imageBank.paint(g, 24, null, 0, 40);
						g.setClip(25, 59, 35 * targetHealth / targetHealthMax, 2);
						g.setRGB(16711680);
						g.fillRect(25, 59, 35, 2);
						break;
					case 6:
						imageBank.paint(g, 25, null, 0, 40);
						g.setClip(25, 59, 35 * targetHealth / targetHealthMax, 2);
						g.setRGB(16711680);
						g.fillRect(25, 59, 35, 2);
						break;
					case 7:
						imageBank.paint(g, 26, null, 0, 40);
						g.setClip(25, 59, 75 * targetHealth / targetHealthMax, 2);
						g.setRGB(16711680);
						g.fillRect(25, 59, 75, 2);
						break;
					case 8:
						imageBank.paint(g, 27, null, 0, 40);
						g.setClip(25, 59, 75 * targetHealth / targetHealthMax, 2);
						g.setRGB(16711680);
						g.fillRect(25, 59, 75, 2);
						break;
					case 9:
						imageBank.paint(g, 28, null, 0, 40);
						g.setClip(25, 59, 75 * targetHealth / targetHealthMax, 2);
						g.setRGB(16711680);
						g.fillRect(25, 59, 75, 2);
						break;
					default:
						break;
					}
				}
			} else {
				switch (targetType) {
				case 3:
					imageBank.paint(g, 23, null, 0, 40);
					g.setClip(25, 59, 35 * targetHealth / targetHealthMax, 2);
					g.setRGB(16711680);
					g.fillRect(25, 59, 35, 2);
					break;
				case 4:
					imageBank.paint(g, 22, null, 0, 40);
					g.setClip(25, 59, 35 * targetHealth / targetHealthMax, 2);
					g.setRGB(16711680);
					g.fillRect(25, 59, 35, 2);
					break;
				case 5:
					imageBank.paint(g, 24, null, 0, 40);
					g.setClip(25, 59, 35 * targetHealth / targetHealthMax, 2);
					g.setRGB(16711680);
					g.fillRect(25, 59, 35, 2);
					break;
				case 6:
					imageBank.paint(g, 25, null, 0, 40);
					g.setClip(25, 59, 35 * targetHealth / targetHealthMax, 2);
					g.setRGB(16711680);
					g.fillRect(25, 59, 35, 2);
					break;
				case 7:
					imageBank.paint(g, 26, null, 0, 40);
					g.setClip(25, 59, 75 * targetHealth / targetHealthMax, 2);
					g.setRGB(16711680);
					g.fillRect(25, 59, 75, 2);
					break;
				case 8:
					imageBank.paint(g, 27, null, 0, 40);
					g.setClip(25, 59, 75 * targetHealth / targetHealthMax, 2);
					g.setRGB(16711680);
					g.fillRect(25, 59, 75, 2);
					break;
				case 9:
					imageBank.paint(g, 28, null, 0, 40);
					g.setClip(25, 59, 75 * targetHealth / targetHealthMax, 2);
					g.setRGB(16711680);
					g.fillRect(25, 59, 75, 2);
					break;
				default:
					break;
				}
			}
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			// For kinds 7 to 9 the frame counter is held until some other code pushes it past 80.
			// Other kinds count up on their own.
			if (targetType != 7 && targetType != 8 && targetType != 9 || targetBarTimer > 80) {
				targetBarTimer++;
			}
			if (targetBarTimer >= 100) {
				targetBarShown = false;
				targetBarTimer = 0;
			}
		}
	}

	/**
	 * Freezes actor layers 0 to 4 together.
	 */
	public static void freezeActors() {
		GameState.saves.setFrozen(0, (byte) 1);
		GameState.saves.setFrozen(1, (byte) 1);
		GameState.saves.setFrozen(2, (byte) 1);
		GameState.saves.setFrozen(3, (byte) 1);
		GameState.saves.setFrozen(4, (byte) 1);
	}

	/**
	 * Thaws layers 0 to 4 and moves the player out of states 1, 4 and 34: 1 becomes 0, and 4 or 34
	 * become 33.
	 */
	public static void unfreezeActors() {
		GameState.saves.setFrozen(0, (byte) 0);
		GameState.saves.setFrozen(1, (byte) 0);
		GameState.saves.setFrozen(2, (byte) 0);
		GameState.saves.setFrozen(3, (byte) 0);
		GameState.saves.setFrozen(4, (byte) 0);
		if (GameState.saves.getState(GameState.playerSlot, GameState.playerFlag) == 1) {
			GameState.saves.setState(GameState.playerSlot, GameState.playerFlag, (byte) 0);
		} else if (GameState.saves.getState(GameState.playerSlot, GameState.playerFlag) == 4 || GameState.saves.getState(GameState.playerSlot, GameState.playerFlag) == 34) {
			GameState.saves.setState(GameState.playerSlot, GameState.playerFlag, (byte) 33);
		}
	}

	/**
	 * Stage 0 uses the menu track, stages 1 to 6 and 24 to 31 use /game0.mid, and all others
	 * /game1.mid.
	 */
	public void loadStageMusic(int stage) {
		if (stage == 0) {
			TitleScreen.loadMidi("/menu.mid");
		} else if (stage != 1 && stage != 2 && stage != 3 && stage != 4 && stage != 5 && stage != 6 && stage != 24 && stage != 25 && stage != 26
				&& stage != 27 && stage != 28 && stage != 29 && stage != 30 && stage != 31) {
			TitleScreen.loadMidi("/game1.mid");
		} else {
			TitleScreen.loadMidi("/game0.mid");
		}
	}

	/**
	 * Chooses the mini-map region by stage: up to 6, 7 to 14, 15 to 23, 24 to 31 and 32 to 39.
	 * mapPage is the stage's offset in its region and picks its marker in hotspotsB, so stage 10
	 * gives page 3 of the second region. Stages above 39 keep the previous map.
	 */
	public void setMapPage(int stage) {
		if (stage <= 6) {
			mapPage = stage - 1;
			mapSize = new int[]{232, 80};
			hotspots = new int[][]{{16, 41, 24, 16, 0}, {40, 41, 36, 16, 0}, {77, 41, 48, 16, 0}, {126, 34, 60, 22, 0},
					{149, 17, 36, 16, 0}, {187, 41, 24, 16, 0}};
			hotspotsA = new int[][]{{47, 46, 3, 3, 1}, {119, 46, 3, 3, 1}, {150, 22, 3, 3, 1}, {176, 28, 3, 3, 1},
					{181, 24, 3, 3, 1}, {116, 52, 3, 3, 2}};
			hotspotsB = new int[][]{{27, 49, 3, 3, 0}, {60, 49, 3, 3, 0}, {101, 49, 3, 3, 0}, {160, 49, 3, 3, 0},
					{167, 25, 3, 3, 0}, {197, 49, 3, 3, 0}};
		} else if (stage <= 14) {
			mapPage = stage - 7;
			mapSize = new int[]{192, 128};
			hotspots = new int[][]{{7, 18, 40, 11, 0}, {32, 30, 30, 16, 0}, {46, 47, 32, 16, 0}, {54, 64, 24, 11, 0},
					{79, 55, 32, 16, 0}, {112, 47, 34, 15, 0}, {131, 30, 30, 16, 0}, {152, 18, 16, 11, 1}};
			hotspotsA = new int[][]{{33, 35, 3, 3, 1}, {52, 34, 3, 3, 1}, {55, 31, 3, 3, 1}, {75, 57, 3, 3, 1},
					{55, 72, 3, 3, 1}, {75, 67, 3, 3, 1}, {75, 72, 3, 3, 1}, {81, 62, 3, 3, 1}, {132, 41, 3, 3, 1},
					{50, 57, 3, 3, 2}, {51, 38, 3, 3, 3}, {135, 34, 3, 3, 3}};
			hotspotsB = new int[][]{{27, 25, 3, 3, 0}, {47, 40, 3, 3, 0}, {61, 57, 3, 3, 0}, {65, 70, 3, 3, 0},
					{94, 62, 3, 3, 0}, {129, 55, 3, 3, 0}, {146, 41, 3, 3, 0}, {159, 26, 3, 3, 0}};
		} else if (stage <= 23) {
			mapPage = stage - 15;
			mapSize = new int[]{249, 96};
			hotspots = new int[][]{{18, 66, 24, 11, 0}, {42, 60, 32, 16, 0}, {75, 60, 40, 16, 0}, {116, 60, 32, 16, 0},
					{149, 60, 32, 16, 0}, {170, 29, 11, 30, 0}, {170, 18, 24, 11, 0}, {194, 18, 20, 11, 0},
					{214, 18, 16, 16, 1}};
			hotspotsA = new int[][]{{44, 73, 3, 3, 1}, {78, 69, 3, 3, 1}, {111, 73, 3, 3, 1}, {118, 68, 3, 3, 1},
					{178, 49, 3, 3, 1}, {81, 72, 3, 3, 2}, {172, 53, 3, 3, 2}, {151, 69, 3, 3, 3}};
			hotspotsB = new int[][]{{30, 72, 3, 3, 0}, {56, 69, 3, 3, 0}, {95, 69, 3, 3, 0}, {132, 69, 3, 3, 0},
					{164, 69, 3, 3, 0}, {175, 43, 3, 3, 0}, {182, 22, 3, 3, 0}, {204, 22, 3, 3, 0}, {222, 25, 3, 3, 0}};
		} else if (stage <= 31) {
			mapPage = stage - 24;
			mapSize = new int[]{224, 65};
			hotspots = new int[][]{{20, 21, 24, 14, 0}, {45, 19, 32, 16, 0}, {61, 35, 32, 18, 0}, {77, 53, 32, 16, 0},
					{110, 53, 32, 16, 0}, {127, 36, 32, 16, 0}, {144, 19, 32, 16, 0}, {176, 19, 16, 16, 1}};
			hotspotsA = new int[][]{{73, 23, 3, 3, 1}, {90, 40, 3, 3, 1}, {78, 48, 3, 3, 1}, {127, 65, 3, 3, 1},
					{150, 42, 3, 3, 1}, {69, 48, 3, 3, 2}, {138, 48, 3, 3, 2}, {90, 65, 3, 3, 3}, {155, 40, 3, 3, 3}};
			hotspotsB = new int[][]{{30, 27, 3, 3, 0}, {58, 27, 3, 3, 0}, {75, 43, 3, 3, 0}, {90, 60, 3, 3, 0},
					{124, 60, 3, 3, 0}, {142, 43, 3, 3, 0}, {157, 27, 3, 3, 0}, {183, 27, 3, 3, 0}};
		} else if (stage <= 39) {
			mapPage = stage - 32;
			mapSize = new int[]{208, 73};
			hotspots = new int[][]{{22, 14, 21, 11, 0}, {33, 25, 32, 16, 0}, {66, 30, 32, 11, 0}, {86, 41, 26, 16, 0},
					{112, 41, 24, 16, 0}, {124, 25, 32, 16, 0}, {144, 13, 24, 11, 0}, {168, 13, 19, 11, 1}};
			hotspotsA = new int[][]{{61, 29, 3, 3, 1}, {61, 34, 3, 3, 1}, {84, 35, 3, 3, 1}, {94, 35, 3, 3, 1},
					{88, 48, 3, 3, 1}, {113, 43, 3, 3, 1}, {132, 32, 3, 3, 1}, {151, 36, 3, 3, 1}, {53, 32, 3, 3, 2},
					{113, 48, 3, 3, 2}, {108, 45, 3, 3, 3}, {128, 28, 3, 3, 3}};
			hotspotsB = new int[][]{{31, 18, 3, 3, 0}, {47, 33, 3, 3, 0}, {80, 35, 3, 3, 0}, {98, 49, 3, 3, 0},
					{123, 49, 3, 3, 0}, {138, 33, 3, 3, 0}, {154, 18, 3, 3, 0}, {177, 18, 3, 3, 0}};
		}
	}

	/**
	 * Draws the region inside a 120 by 90 clip at (62, 110): areas filled by kind with a white
	 * outline, markers coloured by kind, and the current stage's marker blinking on frame15 % 4 of
	 * 0 or 1. x subtracts scrollX while y adds scrollY.
	 */
	public void paintMap(ScreenGraphics g) {
		int frameX = 32;
		int frameY = 60;
		int offsetX = 30;
		int offsetY = 50;
		imageBank.paint(g, 19, null, frameX, frameY);
		g.setClip(frameX + offsetX, frameY + offsetY, viewWidth, viewHeight);
		for (int n = 0; n < hotspots.length; n++) {
			if (hotspots[n][4] == 0) {
				g.setRGB(4149182);
			} else {
				g.setRGB(9868950);
			}
			g.fillRect(frameX + offsetX - scrollX + hotspots[n][0], frameY + offsetY + scrollY + hotspots[n][1], hotspots[n][2], hotspots[n][3]);
			g.setRGB(16777215);
			g.drawRect(frameX + offsetX - scrollX + hotspots[n][0], frameY + offsetY + scrollY + hotspots[n][1], hotspots[n][2], hotspots[n][3]);
		}
		for (int n = 0; n < hotspotsA.length; n++) {
			if (hotspotsA[n][4] == 1) {
				g.setRGB(16771584);
			} else if (hotspotsA[n][4] == 2) {
				g.setRGB(16711935);
			} else if (hotspotsA[n][4] == 3) {
				g.setRGB(65280);
			}
			g.fillRect(frameX + offsetX - scrollX + hotspotsA[n][0], frameY + offsetY + scrollY + hotspotsA[n][1], hotspotsA[n][2], hotspotsA[n][3]);
		}
		g.setColor(255, 0, 0);
		if (frame15 % 4 == 0 || frame15 % 4 == 1) {
			g.fillRect(frameX + offsetX - scrollX + hotspotsB[mapPage][0], frameY + offsetY + scrollY + hotspotsB[mapPage][1], hotspotsB[mapPage][2], hotspotsB[mapPage][3]);
		}
		// Scrolling runs after drawing, so a held key moves the view 4 pixels per painted frame.
		scrollMap();
	}

	/**
	 * Sets the scroll direction for the key pressed; 13 or 10 return to play, 10 being the key
	 * that opened the map.
	 */
	public void mapKeyPressed(int key) {
		if (key != 14 && key != 0) {
			if (key != 15 && key != 1) {
				if (key != 16 && key != 2) {
					if (key != 17 && key != 3) {
						if (key != 18 && key != 4 && key != 12 && (key == 13 || key == 10)) {
							setState((byte) 0);
						}
					} else {
						scrollDir[3] = true;
					}
				} else {
					scrollDir[2] = true;
				}
			} else {
				scrollDir[0] = true;
			}
		} else {
			scrollDir[1] = true;
		}
	}

	/**
	 * Clears the matching direction, so scrolling lasts exactly as long as the key is held.
	 */
	public void mapKeyReleased(int key) {
		if (key != 14 && key != 0) {
			if (key != 15 && key != 1) {
				if (key != 16 && key != 2) {
					if (key == 17 || key == 3) {
						scrollDir[3] = false;
					}
				} else {
					scrollDir[2] = false;
				}
			} else {
				scrollDir[0] = false;
			}
		} else {
			scrollDir[1] = false;
		}
	}

	public void mapKeyRepeated(int key) {
		if (key != 14 && key != 0) {
			if (key != 15 && key != 1) {
				if (key != 16 && key != 2) {
					if (key == 17 || key == 3) {
						scrollDir[3] = true;
					}
				} else {
					scrollDir[2] = true;
				}
			} else {
				scrollDir[0] = true;
			}
		} else {
			scrollDir[1] = true;
		}
	}

	/**
	 * Moves 4 pixels in the first held direction, checked in index order 0 to 3, and pins the view
	 * at 0 or at map size minus view size. Example: a 249-wide map in a 120-wide view stops at
	 * scrollX 129.
	 */
	public void scrollMap() {
		if (scrollDir[0]) {
			if (scrollY < mapSize[1] - viewHeight) {
				scrollY += 4;
			} else {
				scrollY = mapSize[1] - viewHeight;
			}
		} else if (scrollDir[1]) {
			if (scrollY > 0) {
				scrollY -= 4;
			} else {
				scrollY = 0;
			}
		} else if (scrollDir[2]) {
			if (scrollX > 0) {
				scrollX -= 4;
			} else {
				scrollX = 0;
			}
		} else if (scrollDir[3]) {
			if (scrollX < mapSize[0] - viewWidth) {
				scrollX += 4;
			} else {
				scrollX = mapSize[0] - viewWidth;
			}
		}
	}

	/**
	 * Writes the four purchase switches as inverted bytes (0 for owned) into a 4-byte XXGSMS
	 * record, in the order loadSettings reads them.
	 */
	public static void saveSettings() {
		SaveStore.create("XXGSMS", 4);
		SaveStore.writeByte(flagSound ? 0 : 1);
		SaveStore.writeByte(flagMusic ? 0 : 1);
		SaveStore.writeByte(flagCheat ? 0 : 1);
		SaveStore.writeByte(flagGoto ? 0 : 1);
		SaveStore.close();
	}

	/**
	 * Reads the four switches back in saveSettings' order; a byte of 0 means owned.
	 */
	public void loadSettings() {
		SaveStore.open("XXGSMS");
		flagSound = SaveStore.readByte() == 0;
		flagMusic = SaveStore.readByte() == 0;
		flagCheat = SaveStore.readByte() == 0;
		flagGoto = SaveStore.readByte() == 0;
		SaveStore.close();
	}

	public static void saveStats() {
		// The size is the gold int plus one int per GameStats.stats entry. loadStats reads back in
		// that same order.
		SaveStore.create("XXGLM", 4 + GameStats.stats.length * 4);
		SaveStore.writeInt(Inventory.gold);
		for (int i = 0; i < GameStats.stats.length; i++) {
			SaveStore.writeInt(GameStats.stats[i]);
		}
		SaveStore.close();
		playerMap.save(0);
		System.out.println("llllllllllllllllllllllllllllllllllllllllllllll,mmmmmm");
	}

	/**
	 * Restores the inventory from slot 0, then gold and GameStats.stats in write order. A failed
	 * inventory load is ignored, and a missing XXGLM record leaves the stats as they were.
	 */
	public void loadStats() {
		try {
			playerMap.load(0);
		} catch (Exception e) {}
		if (SaveStore.open("XXGLM")) {
			System.out.println("2222222222222222222222222222222222");
			Inventory.gold = SaveStore.readInt();
			System.out.println("111111111111111111111111111");
			for (int i = 0; i < GameStats.stats.length; i++) {
				GameStats.stats[i] = SaveStore.readInt();
			}
		}
		SaveStore.close();
	}

	public void saveGame() {
		// Field order here is the on-disk layout, and loadGame reads it back in the same order. Any
		// new field must be added at the same position in both methods and counted in saveSize.
		SaveStore.create("XXG", saveSize());
		// Position and stage are copied into the saved fields too, so those fields match what was
		// written.
		savedX = GameState.saves.getX(GameState.playerSlot, GameState.playerFlag);
		savedY = GameState.saves.getY(GameState.playerSlot, GameState.playerFlag);
		savedScene = GameState.stage.getStage();
		savedSub = GameState.stage.getSub();
		SaveStore.writeInt(savedX);
		SaveStore.writeInt(savedY);
		SaveStore.writeByte(savedScene);
		SaveStore.writeByte(savedSub);
		SaveStore.writeByte(frameSec);
		SaveStore.writeByte(frameMin);
		SaveStore.writeByte(frameHour);
		for (int i = 0; i < flagTable.length; i++) {
			// Booleans are stored inverted: 0 means true and 1 means false. loadGame, loadSettings
			// and saveSettings all use the same convention.
			SaveStore.writeByte(flagTable[i] ? 0 : 1);
		}
		for (int i = 0; i < flagDone.length; i++) {
			SaveStore.writeByte(flagDone[i] ? 0 : 1);
		}
		for (int i = 0; i < flagUnlock.length; i++) {
			SaveStore.writeByte(flagUnlock[i] ? 0 : 1);
		}
		for (int i = 0; i < GameStats.flags.length; i++) {
			SaveStore.writeByte(GameStats.flags[i] ? 0 : 1);
		}
		SaveStore.close();
		try {
			// TaskLog keeps its own slot 0; a failure there is printed but the main record stays
			// written.
			TaskLog.save(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// subState 2 stops paintSave from saving again and shows the done message.
		subState = 2;
	}

	/**
	 * Reads the XXG record in saveGame's order; start then uses savedScene, savedSub, savedX and
	 * savedY to place the player. A TaskLog load failure is ignored.
	 */
	public void loadGame() {
		SaveStore.open("XXG");
		savedX = SaveStore.readInt();
		savedY = SaveStore.readInt();
		savedScene = SaveStore.readByte();
		savedSub = SaveStore.readByte();
		frameSec = SaveStore.readByte();
		frameMin = SaveStore.readByte();
		frameHour = SaveStore.readByte();
		for (int i = 0; i < flagTable.length; i++) {
			flagTable[i] = SaveStore.readByte() == 0;
		}
		for (int i = 0; i < flagDone.length; i++) {
			flagDone[i] = SaveStore.readByte() == 0;
		}
		for (int i = 0; i < flagUnlock.length; i++) {
			flagUnlock[i] = SaveStore.readByte() == 0;
		}
		for (int i = 0; i < GameStats.flags.length; i++) {
			GameStats.flags[i] = SaveStore.readByte() == 0;
		}
		SaveStore.close();
		try {
			TaskLog.load(0);
		} catch (Exception e) {}
	}

	public int saveSize() {
		// The size must hold what saveGame writes: two ints (8 bytes), five single bytes, then one
		// byte per flag in flagTable, flagDone, flagUnlock and GameStats.flags. The 17 fixed bytes
		// counted here (11 + 3 + 3) leave 4 bytes spare over the 13 that are written.
		int size = 0 + (11 + flagTable.length + 1 + 1 + 1 + flagDone.length + flagUnlock.length + GameStats.flags.length + 1 + 1 + 1);
		// With flagTable 10 long and flagDone and flagUnlock 50 long, size is 127 plus
		// GameStats.flags.length; 20 flags would give 147.
		System.out.println("aLength:=============" + size);
		return size;
	}

	/**
	 * Loads the death text and lays it into the shared text box, 40 pixels narrower than the
	 * screen, for paintDie to draw at (20, 20).
	 */
	public static void showDie() {
		dieStrings = TileLayer.loadStrings("/string/die.str");
		GameScreen.textBox.clear();
		GameScreen.textBox.setText(dieStrings[0], GameState.screenWidth - 40, GameState.screenHeight - 60, false, 0);
	}

	public void paintDie(ScreenGraphics g) {
		switch (dieStep) {
		case 0:
			g.setRGB(0);
			g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
			g.setRGB(16777215);
			GameScreen.textBox.paint(g, 20, 20);
			gameScreen.paintLayers(g, (byte) -1, (byte) 5, 0, 0, GameState.screenWidth, GameState.screenHeight);
			break;
		default:
			break;
		}
	}

	/**
	 * Only key 13 acts: it closes the game screen and frees the death strings.
	 */
	public void dieKeyPressed(int key) {
		switch (dieStep) {
		case 0:
			if (key != 12 && key != 18 && key != 4 && key == 13) {
				gameScreen.exit();
				releaseDie();
			}
			break;
		default:
			break;
		}
	}

	public void releaseDie() {
		dieStep = 0;
		dieStrings = null;
		System.gc();
	}

	/**
	 * Step 0 draws the offer for actionKind over black with its soft keys; step 1 hands the screen
	 * to paintPaymentScreen.
	 */
	public static void paintPayment(ScreenGraphics g) {
		switch (paymentStep) {
		case 0:
			g.setRGB(0);
			g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
			GameLoader.drawMenu(g, actionKind, GameScreen.swapKeys);
			if (GameScreen.swapKeys) {
				imageBank.paint(g, 39, null, 0, GameState.screenHeight - 20);
				imageBank.paint(g, 43, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
				break;
			}
			imageBank.paint(g, 43, null, 0, GameState.screenHeight - 20);
			imageBank.paint(g, 39, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
			break;
		case 1:
			paintPaymentScreen(g);
			break;
		default:
			break;
		}
	}

	/**
	 * Step 0: 12 moves to the send screen and selects the offer again, and 13 cancels through
	 * closePayment then afterPaymentCancel for every kind. Step 1: once paymentScreenKeyPressed
	 * reports the flow finished, the step returns to 0.
	 */
	public static void paymentKeyPressed(int key) {
		switch (paymentStep) {
		case 0:
			if (key == 12) {
				// Confirming goes to the send screen only when the pager is not open (the offer text is laid out).
				// Otherwise the key does nothing.
				if (!GameLoader.pager.isOpen()) {
					paymentStep = 1;
					GameLoader.engine.selectItem(actionKind, 0);
				}
				break;
			}
			if (key == 13) {
				if (actionKind == 0) {
					closePayment();
					afterPaymentCancel();
					break;
				}
				if (actionKind == 1) {
					closePayment();
					afterPaymentCancel();
					break;
				}
				if (actionKind == 2) {
					closePayment();
					afterPaymentCancel();
					break;
				}
				closePayment();
				afterPaymentCancel();
			}
			break;
		case 1:
			if (paymentScreenKeyPressed(key)) {
				resetPayment();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The notice text goes into GameScreen.noticeBox on the first frame and is painted from the
	 * next; afterPaymentCancel clears the box so it refills when the notice opens again.
	 */
	public void paintNotice(ScreenGraphics g) {
		if (!noticeShown) {
			return;
		}
		imageBank.paint(g, 30, null, GameState.screenWidth - 128 >> 1, GameState.screenHeight - 60 >> 1);
		g.setRGB(16777215);
		if (GameScreen.noticeBox.isEmpty()) {
			GameScreen.noticeBox.setText(heroStrings[40], 110, 45, false, -1);
		} else {
			GameScreen.noticeBox.paint(g, (GameState.screenWidth - 128 >> 1) + 8, (GameState.screenHeight - 60 >> 1) + 8);
		}
		imageBank.paint(g, 37, null, 0, GameState.screenHeight - 20);
		imageBank.paint(g, 43, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
	}

	/**
	 * Confirm or back closes the notice and thaws the actors that were frozen when it opened.
	 */
	public void noticeKeyPressed(int key) {
		if (key == 13 || key == 18 || key == 4 || key == 12) {
			noticeShown = false;
			unfreezeActors();
		}
	}

	public static void resetPayment() {
		paymentStep = 0;
	}

	/**
	 * Full-screen message chosen by cursorSub, where row 3 picks between two texts by IDX_FLAG_F.
	 * Only key 13 closes it, through fullNoticeKeyPressed.
	 */
	public void paintFullNotice(ScreenGraphics g) {
		g.setRGB(0);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		imageBank.paint(g, 32, null, 0, 0);
		g.setRGB(16777215);
		switch (cursorSub) {
		case 1:
			g.drawString("\u91d1\u94b1\u5df2\u6ee1", 10, 10, 0);
			break;
		case 2:
			g.drawString("\u7b49\u7ea7\u5df2\u6ee1", 10, 10, 0);
			break;
		case 3:
			if (GameStats.stats[GameStats.IDX_FLAG_F] == 1) {
				g.drawString("\u5df2\u6fc0\u6d3b", 10, 10, 0);
				break;
			}
			g.drawString("\u6280\u80fd\u5c1a\u672a\u9886\u609f", 10, 10, 0);
			g.drawString("\u65e0\u6cd5\u6fc0\u6d3b\uff01", 10, 30, 0);
			break;
		default:
			break;
		}
		if (GameScreen.swapKeys) {
			imageBank.paint(g, 43, null, GameState.screenWidth - 40, GameState.screenHeight - 20);
		} else {
			imageBank.paint(g, 43, null, 10, GameState.screenHeight - 20);
		}
	}

	public void fullNoticeKeyPressed(int key) {
		if (key == 13) {
			flagTalk = false;
		}
	}

	/**
	 * Applies the purchase for actionKind and saves it. Kinds that set a switch (0, 1, 3, 6) save
	 * the settings record, and kinds that change stats or gold save stats. Kinds 0 and 1 set
	 * flagNoRun so the exit that offered them now changes scene. Kinds 3 and 4 add 10000 gold
	 * capped at 100000, so 95000 becomes 100000. Kind 5 levels up at most 20 times, stopping at
	 * 99.
	 */
	public static void grantPurchase() {
		if (actionKind == 0) {
			flagSound = true;
			saveSettings();
			GameStats.stats[GameStats.IDX_CASH] = 1;
			flagTable[6] = true;
			flagNoRun = true;
			Dialog.resumed = true;
		} else if (actionKind == 1) {
			flagMusic = true;
			saveSettings();
			flagNoRun = true;
			Dialog.resumed = true;
		} else if (actionKind == 2) {
			GameStats.stats[GameStats.IDX_HEALTH] = GameStats.stats[GameStats.IDX_HEALTH_MAX];
			GameStats.stats[GameStats.IDX_GEMS] = GameStats.stats[GameStats.IDX_GEMS_MAX];
			// Kind 2 refills health and gems and adds five of item 2.
			playerMap.addItem(2, 5);
			saveStats();
			Dialog.resumed = true;
		} else if (actionKind == 3) {
			flagCheat = true;
			Inventory.gold += 10000;
			if (Inventory.gold >= 100000) {
				Inventory.gold = 100000;
			}
			saveSettings();
			saveStats();
			Dialog.resumed = true;
		} else if (actionKind == 4) {
			Inventory.gold += 10000;
			if (Inventory.gold >= 100000) {
				Inventory.gold = 100000;
			}
			saveStats();
			Dialog.resumed = true;
		} else if (actionKind == 5) {
			for (int i = 0; i < 20 && GameStats.stats[GameStats.IDX_LEVEL] < 99; i++) {
				GameStats.levelUp();
			}
			saveStats();
			Dialog.resumed = true;
		} else if (actionKind == 6) {
			flagGoto = true;
			GameStats.stats[GameStats.IDX_SKILL] = GameStats.stats[GameStats.IDX_SKILL_MAX];
			saveSettings();
			Dialog.resumed = true;
		}
	}

	/**
	 * Draws the engine's current page over a black screen.
	 */
	public static void paintPaymentScreen(ScreenGraphics g) {
		g.setRGB(0);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		GameLoader.engine.paint(g);
		// Once the done page has been shown, it moves on to the success page, where the grant is
		// applied.
		if (GameLoader.engine.state == GameLoader.engine.STATE_SEND_COMPLETED) {
			GameLoader.engine.state = GameLoader.engine.STATE_DELIVER_ACKNOWLEDGED;
		}
	}

	/**
	 * Shows the overlay, hides the pager, starts on the offer page, and records gameState in
	 * GameLoader.returnState so closePayment can restore it.
	 */
	public static void openPayment() {
		gameScreen.showOverlay();
		GameLoader.pager.hide();
		paymentStep = 0;
		GameLoader.engine.selectItem(actionKind, 0);
		GameLoader.returnState = gameState;
	}

	/**
	 * Restores the recorded state by assignment, so actors are not thawed here, and hides the
	 * pager and overlay. For exit offers (kinds 0 and 1) the player is reset to state 0.
	 */
	public static void closePayment() {
		gameState = GameLoader.returnState;
		nextState = 1;
		GameLoader.pager.hide();
		gameScreen.hideOverlay();
		if (actionKind == 1 || actionKind == 0) {
			System.out.println("\u5f53\u524d\u884c\u4e3a\u65f6\uff1a\uff1a\uff1a\uff1a"
					+ GameState.saves.getState(GameState.playerSlot, GameState.playerFlag));
			GameState.saves.setState(GameState.playerSlot, GameState.playerFlag, (byte) 0);
			System.out.println("\u540e\u7eed\u884c\u4e3a\u65f6====="
					+ GameState.saves.getState(GameState.playerSlot, GameState.playerFlag));
		}
	}

	/**
	 * Cancelling kind 2 closes the game screen; every kind sets Dialog.resumed.
	 */
	public static void afterPaymentCancel() {
		if (actionKind != 0 && actionKind != 1) {
			if (actionKind == 2) {
				gameScreen.exit();
				Dialog.resumed = true;
			} else {
				Dialog.resumed = true;
				// Each cancelled payment of kind 3 or higher adds to cancelCount. When it passes 2,
				// the notice overlay shows and the actors freeze. cancelCount starts at 2, so the
				// first cancel triggers it.
				cancelCount++;
				if (cancelCount > 2) {
					cancelCount = 0;
					noticeShown = true;
					freezeActors();
					GameScreen.noticeBox.clear();
				}
			}
		} else {
			Dialog.resumed = true;
		}
	}

	/**
	 * Keys on the send screen, by engine state; returns true when paymentKeyPressed should drop
	 * back to the offer page. In state 1, 14 or 0 and 15 or 1 page through, 12 starts sending and
	 * 13 leaves; in state 3, 12 retries and 13 clears the failure; in state 5, 12 grants and
	 * closes.
	 */
	public static boolean paymentScreenKeyPressed(int key) {
		switch (GameLoader.engine.state) {
		case 1:
			if (key != 14 && key != 0) {
				if (key != 15 && key != 1) {
					if (key == 12) {
						// Page numbers: 1 is the selection page, 3 the failed send (retry), and 5 the
						// success page, where the grant is applied.
						GameLoader.engine.state = GameLoader.engine.STATE_SENDING;
						SmsPaymentScreen.resetPaging();
						break;
					}
					if (key == 13) {
						paymentStep = 0;
						return true;
					}
					break;
				}
				GameLoader.engine.nextPage();
				break;
			}
			GameLoader.engine.previousPage();
			break;
		case 3:
			if (key == 12) {
				GameLoader.engine.resumeSending();
				break;
			}
			if (key == 13) {
				GameLoader.engine.clearFailure();
				return true;
			}
			break;
		case 5:
			if (key == 12) {
				// grantPurchase runs before closePayment, so any flag it sets is in place when the
				// saved state comes back.
				grantPurchase();
				if (actionKind == 0) {
					closePayment();
					flagNoRun = true;
					Dialog.resumed = true;
				} else if (actionKind == 1) {
					closePayment();
					flagNoRun = true;
					Dialog.resumed = true;
				} else if (actionKind == 2) {
					closePayment();
					Dialog.resumed = true;
				} else {
					closePayment();
					Dialog.resumed = true;
				}
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

}
