/*
 * Checks the key table, exits, frozen layers, stage change, damage, magic and levelling directly
 * on the static game state, with no emulator. Before each test, GameState is reinitialised and the
 * shared pending list and kill count are cleared. Each test then chooses its stage with setStage,
 * and most reset the stats through a new GameStats. This state is static, so the @Before step
 * keeps one test's float texts or kills from reaching the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import game.lib.world.GameState;

/** The rules the world and the fights rest on, without a running game. */
public class WorldRulesTest {
    @Before
    public void world() throws Exception {
        GameState.init();
        GameMain.pending.removeAllElements();
        Level.killCount = 0;
    }

    @Test
    public void keyMappingOfEveryKeyTheGameReads() {
        // Device codes pair by index with game keys: -1 to -5 map to 0 to 4, 48 to 10, -6 and -7
        // to 12 and 13, and 50, 56, 52, 54, 53 to 14 through 18; every other listed code, 99
        // included, maps to 125.
        int[] device = {-1, -2, -3, -4, -5, 48, -6, -7, 50, 56, 52, 54, 53, 49, 51, 55, 57, 42, 35, 99};
        int[] game = {0, 1, 2, 3, 4, 10, 12, 13, 14, 15, 16, 17, 18, 125, 125, 125, 125, 125, 125, 125};
        for (int i = 0; i < device.length; i++) {
            assertEquals("device key " + device[i], game[i], GameState.mapKeyCode(device[i]));
        }
    }

    @Test
    public void findExitInsideAndOutside() throws Exception {
        GameState.stage.setStage(10, 0); // exit 0: x 696..719, y 192..255
        // Both bounds are inclusive, 696 and 719 in x and 192 and 255 in y; one pixel past any
        // edge gives -1.
        assertEquals(0, GameState.stage.findExit(696, 255));
        assertEquals(0, GameState.stage.findExit(719, 192));
        assertEquals(-1, GameState.stage.findExit(695, 255));
        assertEquals(-1, GameState.stage.findExit(720, 255));
        assertEquals(-1, GameState.stage.findExit(700, 191));
        assertEquals(-1, GameState.stage.findExit(700, 256));
    }

    @Test
    public void frozenLayersDoNotMove() throws Exception {
        GameState.stage.setStage(1, 0);
        int x = GameState.saves.getX(1, 2);
        // Freezing layer 1 keeps entry 2 at its x through both a direct move and updateMonsters.
        GameState.saves.setFrozen(1, (byte) 1);
        GameState.saves.move(1, 2, 5, 0);
        assertEquals(x, GameState.saves.getX(1, 2));
        GameStats.updateMonsters(x + 50, 255);
        assertEquals(x, GameState.saves.getX(1, 2));
        GameState.saves.setFrozen(1, (byte) 0);
        GameStats.updateMonsters(x + 50, 255);
        // Unfrozen, with the player 50 pixels to its right, one updateMonsters call steps the
        // entry 1 pixel toward the player.
        assertEquals(x + 1, GameState.saves.getX(1, 2));
    }

    @Test
    public void stageChangeKeepsThePlayerAndReplacesTheRest() throws Exception {
        GameState.stage.setStage(10, 0);
        new GameStats().reset();
        int player = GameState.playerFlag;
        // x 700 puts the player inside exit 0 of stage 10 (696..719).
        GameState.saves.setX(2, player, 700);
        GameState.stage.leave(GameState.stage.findExit(700, 255));
        // release empties layer 1 at once; the following tick loads stage 15, places the player at
        // x 40, leaves it the only entry of layer 2, and fills layer 1 with 3 entries, the first
        // of type 5.
        GameState.stage.release();
        assertEquals(0, GameState.saves.getCount(1));
        GameState.stage.tick();
        assertEquals(15, GameState.stage.getStage());
        assertEquals(1, GameState.saves.getCount(2));
        assertEquals(player, GameState.playerFlag);
        assertEquals(40, GameState.saves.getX(2, player));
        assertEquals(3, GameState.saves.getCount(1));
        assertEquals(5, GameState.saves.getType(1, 0));
        // with no exit taken, a tick reloads the released stage and leaves the player be
        GameState.saves.setX(2, player, 200);
        GameState.stage.release();
        GameState.stage.tick();
        assertEquals(15, GameState.stage.getStage());
        assertEquals(3, GameState.saves.getCount(1));
        assertEquals(200, GameState.saves.getX(2, player));
    }

    @Test
    public void damageAndDeathOfAMonsterAndOfThePlayer() throws Exception {
        GameState.stage.setStage(1, 0); // layer 1: save point, door, two monsters of type 3
        new GameStats().reset();
        // Slot 2's health starts at 100: the 40 hit leaves 60, and the 70 hit ends at 0, not -10.
        GameMain.setupMonster(2, 1);
        int exp = GameStats.stats[GameStats.IDX_EXP];
        GameStats.hitMonster(2, 40, false);
        assertEquals(60, GameMain.sceneStats[2][1]);
        FloatText t = (FloatText) GameMain.pending.lastElement();
        assertEquals(40, t.value);
        // A hit with false makes a text of kind 0; the killing hit with true makes kind 1.
        assertEquals(0, t.kind);
        assertFalse(GameState.saves.isHidden(1, 2));
        assertEquals(0, Level.killCount);
        GameStats.hitMonster(2, 70, true);
        assertEquals(0, GameMain.sceneStats[2][1]);
        assertEquals(1, ((FloatText) GameMain.pending.lastElement()).kind);
        assertTrue(GameState.saves.isHidden(1, 2));
        assertEquals(1, Level.killCount);
        // The kill hides the entry, counts once and adds 3 experience.
        assertEquals(exp + 3, GameStats.stats[GameStats.IDX_EXP]);
        // a monster that touches the player strikes for columns 3 + 4 (1 + 10)
        GameMain.setupMonster(3, 1);
        int health = GameStats.stats[GameStats.IDX_HEALTH];
        // With the player 10 pixels left of the monster at y 255, one update is a touch, and
        // health drops by 1 + 10 = 11.
        GameStats.updateMonsters(GameState.saves.getX(1, 3) - 10, 255);
        assertEquals(health - 11, GameStats.stats[GameStats.IDX_HEALTH]);
    }

    @Test
    public void magicCostsManaAndTheSkillTheFullThirdBar() throws Exception {
        GameState.stage.setStage(1, 0); // monsters of type 3 at x 300 and 380
        new GameStats().reset();
        for (int i = 2; i < 4; i++) {
            GameMain.setupMonster(i, 1);
            // Health 10000 keeps both monsters alive, so the first cast adds one text for each of
            // them, 2 in all.
            GameMain.sceneStats[i][1] = 10000;
        }
        GameStats.magic(340, 255);
        assertEquals(120, GameStats.stats[GameStats.IDX_GEMS]);
        assertEquals(2, GameMain.pending.size());
        // the skill is not learnt: a full third bar still gives the magic
        GameStats.stats[GameStats.IDX_SKILL] = 100;
        GameStats.magic(340, 255);
        // The second cast, with a full bar but no skill flag, costs 30 gems, from 120 down to 90.
        assertEquals(90, GameStats.stats[GameStats.IDX_GEMS]);
        GameStats.stats[GameStats.IDX_FLAG_F] = 1;
        GameStats.stats[GameStats.IDX_SKILL] = 100;
        // With IDX_FLAG_F set and a full bar, the skill is used instead: gems stay at 90, the
        // pending texts reach 6, and the bar falls to 4.
        GameStats.magic(340, 255);
        assertEquals(90, GameStats.stats[GameStats.IDX_GEMS]);
        assertEquals(6, GameMain.pending.size());
        assertEquals(4, GameStats.stats[GameStats.IDX_SKILL]);
    }

    @Test
    public void levelUpThresholds() throws Exception {
        GameState.stage.setStage(1, 0);
        new GameStats().reset();
        // 99 experience leaves level 1; 1 more reaches the threshold of 100, resets experience to
        // 0, sets the next threshold to 200, and raises maximum health to 350 and fills it.
        GameStats.gainExperience(99);
        assertEquals(1, GameStats.stats[GameStats.IDX_LEVEL]);
        GameStats.gainExperience(1);
        assertEquals(2, GameStats.stats[GameStats.IDX_LEVEL]);
        assertEquals(0, GameStats.stats[GameStats.IDX_EXP]);
        assertEquals(200, GameStats.stats[GameStats.IDX_EXP_MAX]);
        assertEquals(350, GameStats.stats[GameStats.IDX_HEALTH_MAX]);
        assertEquals(350, GameStats.stats[GameStats.IDX_HEALTH]);
        // The 450 gained covers the 200 needed for level 3 and leaves 250, which is below level
        // 3's threshold of 300.
        GameStats.gainExperience(450);
        assertEquals(3, GameStats.stats[GameStats.IDX_LEVEL]);
        assertEquals(250, GameStats.stats[GameStats.IDX_EXP]);
        GameStats.stats[GameStats.IDX_LEVEL] = 99;
        // At level 99, even 100000 experience does not raise the level.
        GameStats.gainExperience(100000);
        assertEquals(99, GameStats.stats[GameStats.IDX_LEVEL]);
    }
}
