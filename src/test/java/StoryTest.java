/*
 * Follows a new free game (loader state 0) through the prologue, stage 1's script and door, and on
 * to stage 6, where the exit stays shut. The tests run in name order, and each carries on from
 * where the last one left the running game. fire presses fire and waits for the next line of text.
 * walkRightUntil holds the right key until a condition holds, and other test classes use it too.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.lib.core.SoundPlayer;
import game.lib.data.task.TaskLog;
import game.lib.world.GameState;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The story of a new free game: the prologue, stage 1's script and door, and stage 6, where the
 * trial ends behind the closed exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
    static void fire(String next) throws Exception {
        Harness.press(Harness.FIRE);
        ScreenText.waitFor(next, 3000);
    }

    /** Holds right until the condition holds. */
    static void walkRightUntil(String what, Harness.Condition c) throws Exception {
        // keyPressed is used here instead of press so that the key stays down over many frames.
        // The finally block releases it even when the wait times out, so the key is never left
        // held for later tests, and two frames let the release take effect.
        Harness.canvas.keyPressed(Harness.RIGHT);
        try {
            Harness.waitFor(what, 20000, c);
        } finally {
            Harness.canvas.keyReleased(Harness.RIGHT);
            Harness.frames(2);
        }
    }

    @Test
    public void a_prologueShowsFullScreenAndLeadsToStage1() throws Exception {
        Harness.start(0);
        Harness.press(Harness.LEFT_SOFT);
        WorldPlay.toMenu();
        Harness.press(Harness.FIRE);
        ScreenText.waitFor("雪落在", 10000);
        assertEquals(4, GameMain.gameState);
        assertEquals(0, GameState.stage.getStage());
        // A black pixel high on the screen shows that the prologue is drawn over the whole
        // display.
        assertEquals(0, WorldPlay.pixel(120, 60));
        fire("少年剑客");
        Harness.press(Harness.FIRE);
        // with music on, the prologue's end puts /game1.mid in place of the menu music
        final boolean[] game1 = new boolean[1];
        Harness.waitFor("stage 1's script", 10000, new Harness.Condition() {
            public boolean holds() {
                // /game1.mid is the current source only while the stage is still 0, so every poll
                // samples it, and the OR keeps the sighting once it has been seen.
                game1[0] |= GameState.stage.getStage() == 0 && "/game1.mid".equals(SoundPlayer.getSource());
                // Stage 1, play state and the HUD flag all together mean that stage 1's script has
                // started.
                return GameState.stage.getStage() == 1 && GameMain.gameState == 0 && GameStats.flagHud;
            }
        });
        assertTrue(game1[0]);
        // The game starts with exactly one active task, whose id is 0.
        assertEquals(1, TaskLog.activeCount());
        assertEquals(0, TaskLog.getTaskId(0));
    }

    @Test
    public void b_stageScriptTalksAdvancesSkipsAndOpensTheExit() throws Exception {
        String s = ScreenText.waitFor("这是哪里", 5000);
        assertTrue(s, s.indexOf("少侠") >= 0);
        assertFalse(GameMain.flagNoRun);
        // Pixel counts of the placeholder colours: one colour in a 50 by 60 area at the left, and
        // 0x102040 across the bottom band. After the next line, another colour fills an area of
        // the same size at the right; once the talk ends, the bottom band's colour is gone.
        assertTrue(WorldPlay.count(0x406080, 8, 168, 50, 60) > 100);
        assertTrue(WorldPlay.count(0x102040, 5, 230, 230, 68) > 1000);
        fire("欢迎你");
        assertTrue(WorldPlay.count(0x804060, 182, 168, 50, 60) > 100);
        fire("一路顺风");
        assertEquals(0, WorldPlay.count(0x102040, 5, 230, 230, 68));
        assertFalse(GameMain.flagNoRun);
        // The right soft key skips the rest of the script. The HUD flag goes off, flagNoRun goes
        // on, and the tasks become 1 and 3.
        Harness.press(Harness.RIGHT_SOFT);
        Harness.frames(3);
        assertFalse(GameStats.flagHud);
        assertTrue(GameMain.flagNoRun);
        assertEquals(2, TaskLog.activeCount());
        assertEquals(1, TaskLog.getTaskId(0));
        assertEquals(3, TaskLog.getTaskId(1));
    }

    @Test
    public void c_eachDoorAnswerRunsItsOwnScript() throws Exception {
        walkRightUntil("the door", new Harness.Condition() {
            public boolean holds() {
                // The player counts as at the door within 8 pixels of x 200.
                return Math.abs(WorldPlay.px() - 200) < 8;
            }
        });
        // Up at the door opens the question, state 7. The first answer is wrong and leaves
        // flagUnlock[3] false; down then picks the other answer, which opens the door and sets
        // that flag.
        Harness.press(Harness.UP);
        assertEquals(7, GameMain.gameState);
        Harness.press(Harness.FIRE);
        ScreenText.waitFor("答错了", 3000);
        Harness.press(Harness.FIRE);
        Harness.frames(2);
        assertFalse(GameStats.flagHud);
        assertFalse(GameMain.flagUnlock[3]);

        Harness.press(Harness.UP);
        assertEquals(7, GameMain.gameState);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        ScreenText.waitFor("门开了", 3000);
        Harness.press(Harness.FIRE);
        Harness.frames(2);
        assertFalse(GameStats.flagHud);
        assertTrue(GameMain.flagUnlock[3]);
    }

    @Test
    public void d_stage6ChoiceNoAndTheFreeBuildKeepsTheExitClosed() throws Exception {
        walkRightUntil("stage 6's script", new Harness.Condition() {
            public boolean holds() {
                return GameState.stage.getStage() == 6 && GameStats.flagHud;
            }
        });
        ScreenText.waitFor("城门紧闭", 5000);
        fire("东边树林");
        fire("我去讨伐");
        // Down picks the choice's second line, the refusal. In the free build this leaves flags[5]
        // false, two tasks active and flagNoRun off.
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        ScreenText.waitFor("那你走你的路", 3000);
        fire("交了过路费");
        Harness.press(Harness.FIRE);
        Harness.waitFor("the script's end", 3000, new Harness.Condition() {
            public boolean holds() {
                return !GameStats.flagHud;
            }
        });
        assertFalse(GameStats.flags[5]);
        assertEquals(2, TaskLog.activeCount());
        assertEquals(2, Level.phase);
        assertFalse(GameMain.flagNoRun);

        walkRightUntil("the exit", new Harness.Condition() {
            public boolean holds() {
                return GameState.stage.findExit(WorldPlay.px(), WorldPlay.py()) >= 0;
            }
        });
        // Thirty frames at the exit bring neither a scene change nor a new stage: the free build
        // keeps the player on stage 6.
        Harness.frames(30);
        assertEquals(6, GameState.stage.getStage());
        assertEquals(0, GameMain.gameState);
        assertFalse(SceneChange.requested || SceneChange.running);
    }
}
