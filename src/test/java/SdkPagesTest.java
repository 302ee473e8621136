import static org.junit.Assert.assertFalse;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The operator SDK's pages in the SMS build (loader state 1): the sound prompt, ranking, more. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdkPagesTest {
    /**
     * This is the title menu's cursor slot, shared by the tests. They run in name order in one
     * game, so it follows the menu from one test to the next.
     */
    static int slot;

    /** Starts the game, answers the sound prompt with the key and goes on to the title menu. */
    static void answerPrompt(int loaderState, int key) throws Exception {
        Harness.start(loaderState);
        Harness.press(key);
        WorldPlay.toMenu();
    }

    /** From the title menu, moves to the entry with the action code and selects it. */
    static void select(int code) throws Exception {
        byte[] order = Harness.canvas.scene.menuScreen.titleOrder;
        // code must appear in titleOrder, or this loop never ends.
        while (order[slot] != code) {
            Harness.press(Harness.RIGHT);
            // Each RIGHT moves one entry, wrapping from the last entry to the first.
            slot = (slot + 1) % order.length;
        }
        Harness.press(Harness.FIRE);
    }

    /** The page shows the text; its back key returns to the title menu. */
    static void pageAndBack(String text) throws Exception {
        ScreenText.waitFor(text, 3000);
        Harness.press(Harness.RIGHT_SOFT);
        Harness.waitFor("the title menu", 3000, new Harness.Condition() {
            public boolean holds() {
                // Title state 5 is the title menu.
                return WorldPlay.titleState() == 5;
            }
        });
    }

    @Test
    public void a_soundPromptNoLeadsToTitleWithMusicOff() throws Exception {
        // RIGHT_SOFT answers the sound prompt with no.
        answerPrompt(1, Harness.RIGHT_SOFT);
        assertFalse(TitleScreen.menuMusicOn);
    }

    @Test
    public void b_rankingPageOpensAndBackReturns() throws Exception {
        select(2);
        pageAndBack("\u6392\u884c\u699c");
    }

    @Test
    public void c_morePageOpensAndBackReturns() throws Exception {
        select(6);
        pageAndBack("\u66f4\u591a\u6e38\u620f");
    }
}
