/*
 * Checks a save and continue round trip in one game. Stats, gold, bag, tasks, flag tables and the
 * play clock are set to known values, and the stage 1 save point writes them. Play then overwrites
 * those values, and continuing from the title must restore the saved ones. Title-screen fields are
 * read by reflection to tell when the title takes keys.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import game.lib.data.item.Inventory;
import game.lib.data.task.TaskLog;
import game.lib.world.GameState;

import org.junit.Test;

/** The save page writes the game and "continue" on the title gives all of it back. */
public class SaveContinueTest {
    /**
     * Reads a private field of the title screen the scene holds now; callers cast the result, for
     * example to Byte.
     */
    static Object titleField(String name) throws Exception {
        Field f = TitleScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(Harness.canvas.scene.menuScreen);
    }

    @Test
    public void saveThenContinueRestoresTheSameGame() throws Exception {
        BagPlay.toPlay(0);
        final GameMain game = BagPlay.game();
        int[] s = GameStats.stats;
        s[GameStats.IDX_EXP] = 7;
        s[GameStats.IDX_SCORE] = 4321;
        s[GameStats.IDX_POWER] += 5;
        Inventory.gold = 1234;
        GameMain.playerMap.addItem(3, 2);
        // After continue, these changes must show as 2 of item 3 and 6 of item 0, with item 4 at
        // 10 and three entries in all.
        GameMain.playerMap.removeItem(0, 4);
        // Adding task 2 must give three active tasks after continue, with task id 2 in slot 2.
        TaskLog.add(2);
        GameMain.flagTable[3] = true;
        GameMain.flagDone[5] = true;
        GameMain.flagUnlock[3] = true;
        GameStats.flags[2] = true;
        // The play clock becomes 2:33:00, and the minute and hour are checked after continue.
        GameMain.frameSec = 0;
        GameMain.frameMin = 33;
        GameMain.frameHour = 2;

        // Walk to stage 1's save point (x 140) and press up at it.
        Harness.canvas.keyPressed(Harness.RIGHT);
        Harness.waitFor("the save point", 5000, new Harness.Condition() {
            public boolean holds() {
                // RIGHT is held until the player's x is at least 134, within 6 of the save point's
                // 140, and then released.
                return GameState.saves.getX(GameState.playerSlot, GameState.playerFlag) >= 134;
            }
        });
        Harness.canvas.keyReleased(Harness.RIGHT);
        Harness.press(Harness.UP);
        // UP at the save point opens the save page (game state 5). FIRE saves, and subState 2
        // marks the save as done.
        assertEquals(5, GameMain.gameState);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the save", 2000, new Harness.Condition() {
            public boolean holds() {
                return game.subState == 2;
            }
        });
        Harness.press(Harness.FIRE);
        assertEquals(0, GameMain.gameState);
        // The saved position, the stage and a copy of the stats are kept as the values continue
        // must bring back.
        final int x = GameMain.savedX;
        final int y = GameMain.savedY;
        final int stage = GameMain.savedScene;
        int[] stats = s.clone();

        // Play goes on and changes what was saved; then the title, through GameScreen's return.
        Inventory.gold = 1;
        s[GameStats.IDX_EXP] = 0;
        s[GameStats.IDX_SCORE] = 0;
        GameMain.flagTable[3] = false;
        GameMain.flagDone[5] = false;
        GameMain.flagUnlock[3] = false;
        GameStats.flags[2] = false;
        GameMain.frameMin = 0;
        Harness.canvas.scene.onMenuShow();
        Harness.waitFor("the title", 5000, new Harness.Condition() {
            public boolean holds() {
                return Harness.canvas.scene.menuScreen != null && Harness.canvas.scene.battleScreen == null;
            }
        });
        BagPlay.pressUntil(Harness.FIRE, 20, new Harness.Condition() {
            public boolean holds() {
                try {
                    return ((Byte) titleField("previousState")).byteValue() == 5;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // Keys reach the title once its transition ends: move to "continue".
        BagPlay.pressUntil(Harness.RIGHT, 40, new Harness.Condition() {
            public boolean holds() {
                try {
                    return ((Byte) titleField("titleSlot")).byteValue() == 1;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        Harness.press(Harness.FIRE);
        // Entering stage 1 runs its script again (it sets health and mana to 300 and 150).
        BagPlay.fireUntil("the continued game", stage);

        // Each value changed after saving must be restored: gold is 1234 rather than 1, the clock
        // shows 33 minutes, and every cleared flag is true again.
        assertEquals(1234, Inventory.gold);
        assertEquals(x, GameState.saves.getX(GameState.playerSlot, GameState.playerFlag));
        assertEquals(y, GameState.saves.getY(GameState.playerSlot, GameState.playerFlag));
        assertEquals(33, GameMain.frameMin);
        assertEquals(2, GameMain.frameHour);
        assertTrue(GameMain.flagTable[3] && GameMain.flagDone[5] && GameMain.flagUnlock[3]
                && GameStats.flags[2]);
        assertArrayEquals(stats, GameStats.stats);
        Inventory bag = GameMain.playerMap;
        assertEquals(3, bag.entryCount());
        assertEquals(6, bag.countOf(0));
        assertEquals(10, bag.countOf(4));
        assertEquals(2, bag.countOf(3));
        assertEquals(3, TaskLog.activeCount());
        assertEquals(2, TaskLog.getTaskId(2));
    }
}
