import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A toll (kind 0) bought in an earlier run: XXGSMS keeps it, and stage 6 opens without asking. */
public class BoughtTollTest {
    @Test
    public void boughtTollIsReadBackAndNotOfferedAgain() throws Exception {
        Harness.start(1);
        GameMain.flagSound = true;
        GameMain.saveSettings();
        GameMain.flagSound = false;
        StageOffersTest.continueAt(1, 6);
        assertTrue(GameMain.flagSound && GameMain.flagNoRun);
        StageOffersTest.walkOffStage(6);
    }
}
