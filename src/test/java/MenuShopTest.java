/*
 * Plays the SMS build's pause menu through real key presses, with each test continuing, in name
 * order, from the screen the previous one left. The sequence is: the menu rows and their
 * wrap-around, the music toggle and help page, buying the shop through a delivered purchase,
 * buying and selling in it, and quitting. The shared GameMain object and GameMain's statics are
 * what each step checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.lib.data.item.Inventory;
import game.lib.data.task.TaskLog;
import game.lib.world.GameState;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pause menu of the SMS build, the shop it opens once bought, and its exit row. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuShopTest {
    static GameMain game;

    @BeforeClass
    public static void play() throws Exception {
        BagPlay.toPlay(1);
        game = BagPlay.game();
    }

    /**
     * Opens the pause menu, checks for game state 1, and moves down from row 0. It confirms the
     * cursor landed on the asked row before pressing FIRE on it.
     */
    static void openMenuRow(int row) throws Exception {
        BagPlay.openWith(GameState.menuKey);
        assertEquals(1, GameMain.gameState);
        for (int i = 0; i < row; i++) {
            Harness.press(Harness.DOWN);
        }
        assertEquals(row, game.cursorIndex);
        Harness.press(Harness.FIRE);
    }

    @Test
    public void a_menuRowsMusicHelpAndResume() throws Exception {
        openMenuRow(0);
        assertEquals(0, GameMain.gameState);
        BagPlay.openWith(GameState.menuKey);
        // Five DOWN presses from row 0 visit rows 1 to 4 and then wrap to 0, so the menu has five
        // rows. UP from row 0 wraps to row 4.
        for (int i = 1; i <= 5; i++) {
            Harness.press(Harness.DOWN);
            assertEquals(i % 5, game.cursorIndex);
        }
        Harness.press(Harness.UP);
        assertEquals(4, game.cursorIndex);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(0, GameMain.gameState);

        // The current music setting is read first, so the two FIRE presses can be checked as a
        // toggle and back whatever state the title left.
        boolean music = TitleScreen.menuMusicOn;
        openMenuRow(2);
        assertEquals(2, game.cursorState);
        Harness.press(Harness.FIRE);
        assertEquals(!music, TitleScreen.menuMusicOn);
        Harness.press(Harness.FIRE);
        assertEquals(music, TitleScreen.menuMusicOn);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(0, game.cursorState);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertEquals(3, game.cursorState);
        assertTrue(GameScreen.textBox.pageCount() > 0);
        Harness.frames(2);
        assertTrue("the help text in white", WorldPlay.light(58, 120, 105, 30) > 0);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(0, game.cursorState);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(0, GameMain.gameState);
    }

    @Test
    public void b_shopOpensOnceItsPurchaseIsGranted() throws Exception {
        // With the gateway delivering, the shop row's purchase goes through. LEFT_SOFT is then
        // pressed, up to 10 times, until the grant sets flagCheat, and the same grant adds 10000
        // gold.
        GameLauncher.gateway.deliver = true;
        int gold = Inventory.gold;
        openMenuRow(1);
        assertEquals(1, game.cursorState);
        Harness.press(Harness.FIRE);
        BagPlay.pressUntil(Harness.LEFT_SOFT, 10, new Harness.Condition() {
            public boolean holds() {
                return GameMain.flagCheat;
            }
        });
        assertTrue(GameMain.flagCheat);
        assertEquals(gold + 10000, Inventory.gold);
        Harness.waitFor("the menu again", 2000, new Harness.Condition() {
            public boolean holds() {
                return GameMain.gameState == 1;
            }
        });
        Harness.press(Harness.FIRE);
        assertEquals(6, GameMain.gameState);
        assertEquals(1, GameMain.shopState);
    }

    @Test
    public void c_buyCountsGoldAndRefusesWhatGoldCannotPay() throws Exception {
        // DOWN selects the shop's second item and FIRE opens its count, which settles on 3. At 150
        // gold each, the confirm takes 450 gold and puts 3 in the bag, and that finishes the shop
        // task seen through TaskLog.
        int gold = Inventory.gold;
        Harness.press(Harness.DOWN);
        assertEquals(1, GameMain.curseMap.getSelected());
        Harness.press(Harness.FIRE);
        for (int i = 0; i < 3; i++) {
            Harness.press(Harness.DOWN);
        }
        Harness.press(Harness.UP);
        assertEquals(3, game.buyCount);
        assertEquals(3, TaskLog.getTaskId(1));
        Harness.press(Harness.FIRE);
        assertEquals(2, game.buyPhase);
        assertEquals(gold - 3 * 150, Inventory.gold);
        assertEquals(3, GameMain.playerMap.countOf(1));
        assertEquals("three bought end the shop task", 1, TaskLog.activeCount());
        Harness.press(Harness.FIRE);

        // Gold is fixed at 500, so two of item 2 cannot be paid for. Buy phase 3 refuses, gold and
        // the bag stay unchanged, and FIRE returns to phase 0.
        Inventory.gold = 500;
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.DOWN);
        assertEquals(2, game.buyCount);
        Harness.press(Harness.FIRE);
        assertEquals("not enough gold", 3, game.buyPhase);
        assertEquals(500, Inventory.gold);
        assertEquals(0, GameMain.playerMap.countOf(2));
        Harness.press(Harness.FIRE);
        assertEquals(0, game.buyPhase);
    }

    @Test
    public void d_sellIsBoundedByTheBagAndPaysHalfThePrice() throws Exception {
        // RIGHT switches to selling. Entry 1 holds the three items just bought, so asking for four
        // stops at 3. Selling them pays half of 150 each, so gold goes from 500 to 500 + 3 × 75 =
        // 725, and the bag drops to two entries.
        Harness.press(Harness.RIGHT);
        assertEquals(2, GameMain.shopState);
        Inventory bag = GameMain.playerMap;
        Harness.press(Harness.DOWN);
        Harness.press(Harness.DOWN);
        assertEquals(1, bag.getSelected());
        Harness.press(Harness.FIRE);
        assertEquals(1, game.shopPhase);
        for (int i = 0; i < 4; i++) {
            Harness.press(Harness.DOWN);
        }
        assertEquals("at most what the bag holds", 3, game.shopCount);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE);
        assertEquals(3, game.shopPhase);
        assertEquals(500 + 3 * 75, Inventory.gold);
        assertEquals(0, bag.countOf(1));
        assertEquals(2, bag.entryCount());
        Harness.press(Harness.FIRE);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(0, GameMain.gameState);
    }

    @Test
    public void e_exitAsksThenQuits() throws Exception {
        // RIGHT_SOFT backs out of the exit question with the game still running, and FIRE asks
        // again. LEFT_SOFT is then sent only as a press, and the test waits for the game loop to
        // stop.
        openMenuRow(4);
        assertEquals(4, game.cursorState);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(0, game.cursorState);
        assertTrue(GameCanvas.running);
        Harness.press(Harness.FIRE);
        Harness.canvas.keyPressed(Harness.LEFT_SOFT);
        Harness.waitFor("the game to end", 5000, new Harness.Condition() {
            public boolean holds() {
                return !GameCanvas.running;
            }
        });
    }
}
