import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundPromptAppearsAndAnswerLeadsToTitle() throws Exception {
        Harness.start(0);
        Harness.waitFor("the sound prompt", 5000, new Harness.Condition() {
            public boolean holds() {
                return TitleScreen.gameState != null && TitleScreen.gameState.active;
            }
        });
        Harness.press(Harness.LEFT_SOFT);
        Harness.waitFor("the game screen", 5000, new Harness.Condition() {
            public boolean holds() {
                return GameCanvas.running;
            }
        });
        assertTrue(TitleScreen.menuMusicOn);
    }
}
