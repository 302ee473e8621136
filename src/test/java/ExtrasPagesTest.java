/*
 * Drives the title menu of a game started with loader state 2. The tests run in name order because
 * each one starts on the screen the previous one left: the sound prompt is answered yes, one extra
 * page is opened and closed, and then the web-link entry is selected.
 */
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The title's extra entries of loader state 2: the recommend page and the web link. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExtrasPagesTest {
    @Test
    public void a_soundPromptYesLeadsToTitleWithMusicOn() throws Exception {
        SdkPagesTest.answerPrompt(2, Harness.LEFT_SOFT);
        assertTrue(TitleScreen.menuMusicOn);
    }

    @Test
    public void b_recommendPageOpensAndBackReturns() throws Exception {
        SdkPagesTest.select(10);
        SdkPagesTest.pageAndBack("\u63a8\u8350\u6e38\u620f");
    }

    @Test
    public void c_webLinkAsksTheHostToOpenQQGameUrl() throws Exception {
        final StringBuffer asked = new StringBuffer();
        // Every message the emulator shows is appended here. The link entry's request is expected
        // to arrive this way, so any text means the host has answered.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                asked.append(text);
            }
        });
        SdkPagesTest.select(7);
        Harness.waitFor("the host's answer", 3000, new Harness.Condition() {
            public boolean holds() {
                return asked.length() > 0;
            }
        });
        assertTrue(asked.toString(), asked.toString().endsWith(" http://localhost:8080/"));
    }
}
