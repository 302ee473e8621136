/*
 * Checks SmsPaymentScreen's fee and message-count rules, its page splitting and its handling of a
 * failed send, using the /xxg.smc2 and /xxg.smt2 files. The game is started once for the class,
 * and each test then builds its own screen with engine for a phone model and screen size. paint
 * draws that screen into a ScreenText, and the tests search the returned text for substrings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import game.lib.core.ScreenGraphics;

/** SmsPaymentScreen's rules on the shipped /xxg.smc2 and /xxg.smt2, outside a payment. */
public class SmsRulesTest {
    @BeforeClass
    public static void startGame() throws Exception {
        // Every screen built below is given Harness.midlet, so the game is started with the left
        // soft key answer before any test runs.
        SdkPagesTest.answerPrompt(1, Harness.LEFT_SOFT);
    }

    static SmsPaymentScreen engine(String model, int w, int h) {
        SmsPaymentScreen e = new SmsPaymentScreen();
        // The model string selects the fee entries, and w and h set the area the payment page is
        // laid out in.
        e.init(Harness.midlet, "001", model, "xxg.smc2", "xxg.smt2", "", false, 0, 0, w, h);
        return e;
    }

    static String paint(SmsPaymentScreen e) {
        ScreenText t = new ScreenText();
        ScreenGraphics g = new ScreenGraphics();
        // The drawing target is always 240 by 320, whatever size the engine was built for; each
        // drawn string shows up in the text between a '|' and an '@'.
        g.setTarget(t, 240, 320);
        e.paint(g);
        return t.text();
    }

    @Test
    public void smsCountIsPriceOverTheModelsFee() {
        int[] n73 = {3, 2, 1, 2, 2, 2, 1};
        SmsPaymentScreen e = engine("n73", 240, 320);
        for (int kind = 0; kind < 7; kind++) {
            assertEquals("kind " + kind, n73[kind], e.getSmsCount(kind));
        }
        // Selecting kind 0 on n73 makes the page state its count of 3 messages, which matches the
        // first entry of the table above.
        e.selectItem(0, 0);
        assertTrue(paint(e).indexOf("|\u5171\u9700\u53d1\u90013\u6761\u77ed\u4fe1\u3002@") >= 0);
        assertTrue(e.getPurchaseDescription(4).indexOf("\u9700\u8981\u53d1\u90012\u6761") >= 0);
    }

    @Test
    public void unknownModelFallsBackToN7610Entries() {
        // "E71" has no entry of its own, so the N7610 entries apply: a fee of 1, 6 messages for
        // kind 0 and 2 for kind 6.
        SmsPaymentScreen e = engine("E71", 240, 320);
        assertEquals(1, e.getFee(0));
        assertEquals(6, e.getSmsCount(0));
        assertEquals(2, e.getSmsCount(6));
    }

    @Test
    public void smsPageTooLongForTheScreenPagesAndWraps() {
        SmsPaymentScreen e = engine("N73", 120, 160);
        e.selectItem(0, 0);
        // resetPaging and SMS_Page are static, so paging outlives any one screen; it is reset
        // before and after the test so that other tests start on page 1.
        SmsPaymentScreen.resetPaging();
        String first = paint(e);
        int pages = SmsPaymentScreen.SMS_Page;
        assertTrue(first, pages > 1 && first.indexOf("|1 / " + pages + "@60") >= 0);
        // The count line appears only on the first page, and the second page's check proves that
        // it is absent there.
        assertTrue(first, first.indexOf("\u5171\u9700\u53d1\u9001") >= 0);
        e.nextPage();
        String second = paint(e);
        assertTrue(second, second.indexOf("|2 / " + pages + "@") >= 0);
        assertTrue(second, second.indexOf("\u5171\u9700\u53d1\u9001") < 0);
        for (int i = 2; i < pages; i++) {
            e.nextPage();
        }
        assertTrue(paint(e).indexOf("|" + pages + " / " + pages + "@") >= 0);
        // Next from the last page wraps round to page 1, and previous from page 1 wraps back to
        // the last page.
        e.nextPage();
        assertTrue(paint(e).indexOf("|1 / " + pages + "@") >= 0);
        e.previousPage();
        assertTrue(paint(e).indexOf("|" + pages + " / " + pages + "@") >= 0);
        SmsPaymentScreen.resetPaging();
    }

    /** The gateway fails at once: the sending page must still give way to "send failed". */
    @Test
    public void everyUnpaidSendEndsOnTheFailedPage() throws Exception {
        SmsPaymentScreen e = engine("N73", 240, 320);
        // Each of the 200 rounds forces the sending state and paints once, which is the only call
        // made before the wait. The send failing at once must therefore still move the state to
        // STATE_SEND_FAILED within 2 seconds, every time.
        for (int i = 0; i < 200; i++) {
            e.selectItem(0, 0);
            e.state = e.STATE_SENDING;
            paint(e);
            long end = System.currentTimeMillis() + 2000;
            while (e.state != e.STATE_SEND_FAILED && System.currentTimeMillis() < end) {
                Thread.sleep(1);
            }
            assertEquals("send " + i, e.STATE_SEND_FAILED, e.state);
        }
    }
}
