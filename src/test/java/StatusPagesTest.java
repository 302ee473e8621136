/*
 * Drives the status screen (game state 2) during play, with one game and its bag shared by tests
 * that run in name order. openPage opens the screen with the status key and steps right until
 * menuRow equals the wanted page; back presses the right soft key and expects play (state 0)
 * again. The tests depend on one another's effects. The potion test leaves 9 each of items 0 and
 * 4, and the craft test then counts down from those numbers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.lib.data.item.Inventory;
import game.lib.data.task.TaskLog;
import game.lib.world.GameState;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The status key's pages in play: cycling, the bag's potions and cursor, crafting, tasks. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatusPagesTest {
    static GameMain game;
    static Inventory bag;

    @BeforeClass
    public static void play() throws Exception {
        BagPlay.toPlay(0);
        game = BagPlay.game();
        bag = GameMain.playerMap;
    }

    /** Opens the status screen and steps right to a page. */
    static void openPage(int page) throws Exception {
        BagPlay.openWith(GameState.statusKey);
        // Opening with the status key must put the game in state 2, the status screen.
        assertEquals(2, GameMain.gameState);
        for (int i = 0; i < page; i++) {
            Harness.press(Harness.RIGHT);
        }
        // Each right press moves menuRow forward by one, so after page presses it equals page.
        assertEquals(page, game.menuRow);
    }

    static void back() throws Exception {
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(0, GameMain.gameState);
    }

    @Test
    public void a_pagesCycleBothWaysAndBackReturnsToPlay() throws Exception {
        openPage(0);
        // Six right presses wrap round: i % 6 runs 1, 2, 3, 4, 5, 0, so there are six pages.
        for (int i = 1; i <= 6; i++) {
            Harness.press(Harness.RIGHT);
            assertEquals(i % 6, game.menuRow);
            if (i == 2) {
                // The forms page: fire enters its grid; a locked form tells how it opens.
                Harness.press(Harness.FIRE);
                Harness.press(Harness.RIGHT);
                assertEquals(1, game.formRow);
                ScreenText.waitFor("需要等级3", 2000);
                // Two up presses leave the forms grid and bring menuSub back to 0.
                Harness.press(Harness.UP);
                Harness.press(Harness.UP);
                assertEquals(0, game.menuSub);
            }
        }
        // Left from page 0 wraps round to the last page, 5.
        Harness.press(Harness.LEFT);
        assertEquals(5, game.menuRow);
        back();
    }

    @Test
    public void b_potionFillsToItsCapAndIsRefusedAtTheCap() throws Exception {
        int[] s = GameStats.stats;
        // Health is set 30 below its maximum, so one use of item 0 fills it to the cap and leaves
        // 9 of that item in the bag.
        s[GameStats.IDX_HEALTH] = s[GameStats.IDX_HEALTH_MAX] - 30;
        openPage(1);
        assertEquals(0, bag.getSelected());
        Harness.press(Harness.FIRE);
        assertTrue(game.msgDone);
        assertEquals(s[GameStats.IDX_HEALTH_MAX], s[GameStats.IDX_HEALTH]);
        assertEquals(9, bag.countOf(0));
        // The first fire closes the done notice. The second, at full health, is refused, so
        // msgNoMoney is set and the count stays at 9. The next fire closes that notice.
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE);
        assertTrue(game.msgNoMoney);
        ScreenText.waitFor("生命已满", 2000);
        assertEquals(9, bag.countOf(0));
        Harness.press(Harness.FIRE);
        assertFalse(game.msgNoMoney);

        // Gems are set 60 below their maximum; using item 4 leaves them at the maximum minus 10,
        // so the item adds 50.
        s[GameStats.IDX_GEMS] = s[GameStats.IDX_GEMS_MAX] - 60;
        Harness.press(Harness.DOWN);
        assertEquals(4, bag.getSelected());
        Harness.press(Harness.FIRE);
        assertEquals(s[GameStats.IDX_GEMS_MAX] - 10, s[GameStats.IDX_GEMS]);
        assertEquals(9, bag.countOf(4));
        Harness.press(Harness.RIGHT_SOFT); // the first back closes the notice
        back();
    }

    @Test
    public void c_bagCursorScrollsRowsAndStopsAtTheEnds() throws Exception {
        // Four more items make the bag long enough to scroll. Each down press moves scrollIndex
        // one step, while the cursor row stops at 2. At index 5 a further down changes nothing,
        // and six up presses return to the top.
        bag.addItem(1, 1);
        bag.addItem(2, 1);
        bag.addItem(3, 1);
        bag.addItem(5, 1);
        openPage(1);
        assertEquals(0, bag.getScrollIndex());
        for (int i = 1; i <= 5; i++) {
            Harness.press(Harness.DOWN);
            assertEquals(i, bag.getScrollIndex());
            assertEquals(Math.min(i, 2), bag.getCursorY());
        }
        assertEquals(2, bag.getItemAt(0, 0));
        assertEquals(5, bag.getItemAt(0, 2));
        Harness.press(Harness.DOWN);
        assertEquals(5, bag.getScrollIndex());
        for (int i = 0; i < 6; i++) {
            Harness.press(Harness.UP);
        }
        assertEquals(0, bag.getScrollIndex());
        assertEquals(0, bag.getItemAt(0, 0));
        back();
    }

    @Test
    public void d_craftTakesMaterialsEquipsAndAsksBeforeReplacing() throws Exception {
        int[] s = GameStats.stats;
        // An equip value of -1 before crafting and 0 after shows that nothing is equipped until
        // the first craft.
        assertEquals(-1, s[GameStats.IDX_EQUIP]);
        int maxHealth = s[GameStats.IDX_HEALTH_MAX];
        openPage(4);
        Harness.press(Harness.FIRE);
        assertTrue(game.msgDone);
        assertEquals(0, s[GameStats.IDX_EQUIP]);
        assertEquals(maxHealth + 100, s[GameStats.IDX_HEALTH_MAX]);
        // The first craft uses 3 each of items 0 and 4, taking both from 9 to 6, and adds 100 to
        // maximum health.
        assertEquals(6, bag.countOf(0));
        assertEquals(6, bag.countOf(4));
        // Fire closes the notice, and crafting again while equipped asks for confirmation first.
        // Confirming uses 3 more of item 0 (6 to 3), but maximum health stays only 100 above where
        // it started.
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE);
        assertTrue(game.msgConfirm);
        ScreenText.waitFor("替换", 2000);
        assertEquals(6, bag.countOf(0));
        Harness.press(Harness.FIRE);
        assertTrue(game.msgDone);
        assertEquals(maxHealth + 100, s[GameStats.IDX_HEALTH_MAX]);
        assertEquals(3, bag.countOf(0));
        Harness.press(Harness.FIRE);

        Harness.press(Harness.DOWN);
        // The next recipe is refused for lack of materials, and the single item 5 and the 3 of
        // item 0 are both left untouched.
        Harness.press(Harness.FIRE);
        assertTrue(game.msgNoMoney);
        ScreenText.waitFor("材料不足", 2000);
        assertEquals(1, bag.countOf(5));
        assertEquals(3, bag.countOf(0));
        Harness.press(Harness.RIGHT_SOFT); // the first back closes the notice
        back();
    }

    @Test
    public void e_tasksAndAchievementsPagesListTheirEntries() throws Exception {
        // Stage 1's script has begun tasks 1 and 3; the page shows the first.
        assertEquals(1, TaskLog.getTaskId(0));
        openPage(3);
        ScreenText.waitFor("寻找出路", 2000);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.RIGHT);
        // Two right presses from the tasks page reach the last page, whose list starts its
        // selection at 10; down moves it to 11.
        assertEquals(10, GameMain.curseMap.getSelected());
        Harness.press(Harness.DOWN);
        assertEquals(11, GameMain.curseMap.getSelected());
        back();
    }
}
