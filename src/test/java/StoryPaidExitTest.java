import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.lib.core.SaveStore;
import game.lib.data.task.TaskLog;
import game.lib.world.GameState;

import org.junit.Test;

/** SMS build: the toll of stage 6 already paid, its script opens the exit without asking. */
public class StoryPaidExitTest {
    @Test
    public void stage6ChoiceHuntAndThePaidTollOpensTheExit() throws Exception {
        Harness.start(1);
        // The settings record as saveSettings writes it after the kind-0 purchase (0 = true).
        SaveStore.create("XXGSMS", 4);
        SaveStore.writeByte(0);
        for (int i = 0; i < 3; i++) {
            SaveStore.writeByte(1);
        }
        SaveStore.close();
        // Fire through the script takes the choice's first line, the hunt.
        WorldPlay.continueAt(6, 40, false, WorldPlay.stats(30, 300));
        assertTrue(GameStats.flags[5]);
        assertEquals(2, TaskLog.getTaskId(TaskLog.activeCount() - 1));
        assertEquals(2, Level.phase);
        assertTrue(GameMain.flagNoRun);

        StoryTest.walkRightUntil("stage 10", new Harness.Condition() {
            public boolean holds() {
                return GameState.stage.getStage() == 10;
            }
        });
        assertEquals(0, GameMain.gameState);
    }
}
