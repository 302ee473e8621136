/*
 * Continues a free game saved on stage 40 and fires through the last stage's script until the arc
 * wipe leads to the ending page, game state 10. That page stays put when fire is pressed and ends
 * the game on the right soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The last stage's script ends the game on the ending page, whose back key quits. */
public class StoryEndingTest {
    @Test
    public void lastStageScriptShowsTheEndingAndBackQuits() throws Exception {
        Harness.start(0);
        WorldPlay.save(40, 440, false, WorldPlay.stats(30, 300));
        Harness.press(Harness.RIGHT_SOFT);
        WorldPlay.toMenu();
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.FIRE);
        ScreenText.waitFor("你一路走来", 10000);
        StoryTest.fire("我们回家吧");
        Harness.press(Harness.FIRE);
        Harness.waitFor("the arc wipe", 3000, new Harness.Condition() {
            public boolean holds() {
                return GameCanvas.fadeOut;
            }
        });
        ScreenText.waitFor("剧终", 5000);
        assertEquals(10, GameMain.gameState);
        Harness.press(Harness.FIRE);
        // Fire leaves the ending page as it is; only the back key leaves it.
        assertEquals(10, GameMain.gameState);
        Harness.press(Harness.RIGHT_SOFT);
        assertFalse(GameCanvas.running);
    }
}
