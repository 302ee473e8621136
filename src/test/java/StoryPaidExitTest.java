import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.lib.core.SaveStore;
import game.lib.data.task.TaskLog;
import game.lib.world.GameState;

import org.junit.Test;

/**
 * SMS build: stage 1's door answered right, then the toll of stage 6 already paid: its script
 * opens the exit without asking, and stage 10 shows the seal broken.
 */
public class StoryPaidExitTest {
    @Test
    public void stage6ChoiceHuntAndThePaidTollOpensTheExit() throws Exception {
        Harness.start(1);
        // The settings record as saveSettings writes it after the kind-0 purchase (0 = true).
        SaveStore.create("XXGSMS", 4);
        // The record is written before the game is continued, so it is read as already paid.
        SaveStore.writeByte(0);
        for (int i = 0; i < 3; i++) {
            SaveStore.writeByte(1);
        }
        SaveStore.close();
        WorldPlay.continueAt(1, 200, false, WorldPlay.stats(30, 300));
        // UP opens the door question, and DOWN picks its second answer, the one that opens the
        // door.
        Harness.press(Harness.UP);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        ScreenText.waitFor("门开了", 3000);
        Harness.press(Harness.FIRE);
        StoryTest.walkRightUntil("stage 6", new Harness.Condition() {
            public boolean holds() {
                return GameState.stage.getStage() == 6;
            }
        });
        // Fire through the script takes the choice's first line, the hunt.
        WorldPlay.playOn(6);
        // Choosing the hunt sets flags[5] and begins task 2; answering no leaves both unset.
        assertTrue(GameStats.flags[5]);
        assertEquals(2, TaskLog.getTaskId(TaskLog.activeCount() - 1));
        assertEquals(2, Level.phase);
        // flagNoRun is set with no offer shown, because the toll is already paid.
        assertTrue(GameMain.flagNoRun);

        StoryTest.walkRightUntil("stage 10", new Harness.Condition() {
            public boolean holds() {
                return GameState.stage.getStage() == 10;
            }
        });
        assertEquals(0, GameMain.gameState);
        // These two save entries are the broken seal that stage 10 shows.
        assertEquals(1, GameState.saves.getState(1, 11));
        assertTrue(GameState.saves.isHidden(1, 12));
    }
}
