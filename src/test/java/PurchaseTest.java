/*
 * Exercises the SMS build's offers for kinds 3 to 6 from the pause menu's purchases sub-menu,
 * reading every screen through ScreenText. failAndCancel and pay walk one offer's pages, while
 * chooseRow and leaveMenu get into and out of the menus. The tests share one game in name order:
 * unpaid offers, a retry that succeeds, paid grants, the credits kept in PaymentDB, and what
 * bought offers show later. The gateway's deliver switch decides whether each SMS goes through.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.TextMessage;

import game.lib.data.item.Inventory;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The purchases sub-menu's offers (kinds 3 to 6) in the SMS build, unpaid and then paid. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
    /**
     * Indexed by offer kind. The first three slots are empty because only kinds 3 to 6 are opened
     * here.
     */
    static final String[] NAMES = {"", "", "", "\u968f\u8eab\u5546\u5e97", "\u4e00\u4e07\u91d1\u94b1",
        "\u4e8c\u5341\u7ea7", "\u9690\u85cf\u6280\u80fd"};
    static final String SMS_PAGE = "\u5171\u9700\u53d1\u9001", FAILED = "\u5931\u8d25",
        DONE = "\u606d\u559c\u4f60", SENT_1 = "\u5df2\u6210\u529f\u53d1\u90011\u6761";

    /** From the offer (its labels checked): the SMS page, a failed send, back to the offer, out. */
    static void failAndCancel(String offer, int smsCount) throws Exception {
        // Soft-key labels appear as |label@x fragments. The offer's labels are drawn at x 0 and
        // 240, and the failed page's labels at 215 and 25.
        assertTrue(see(offer).indexOf("|\u70b9\u64ad@0|\u8fd4\u56de@240") >= 0);
        Harness.press(Harness.LEFT_SOFT);
        see(SMS_PAGE + smsCount + "\u6761");
        Harness.press(Harness.LEFT_SOFT);
        assertTrue(see(FAILED).indexOf("|\u8fd4\u56de@215|\u786e\u5b9a@25") >= 0);
        Harness.press(Harness.RIGHT_SOFT);
        see(offer);
        Harness.press(Harness.RIGHT_SOFT);
    }

    /** From the offer, the gateway delivering: confirms each SMS page, then the success page. */
    static void pay(String offer) throws Exception {
        see(offer);
        Harness.press(Harness.LEFT_SOFT);
        // Each SMS of an offer has its own confirm page. Pages are therefore confirmed until the
        // engine reaches state 5, waiting after each send for state 1 or 5.
        while (GameLoader.engine.state != 5) {
            see(SMS_PAGE);
            Harness.press(Harness.LEFT_SOFT);
            Harness.waitFor("a sent SMS", 3000, new Harness.Condition() {
                public boolean holds() {
                    return GameLoader.engine.state == 1 || GameLoader.engine.state == 5;
                }
            });
        }
        see(DONE);
        Harness.press(Harness.LEFT_SOFT);
    }

    static String see(String text) throws InterruptedException {
        return ScreenText.waitFor(text, 3000);
    }

    static void waitGameState(final int s) throws InterruptedException {
        Harness.waitFor("game state " + s, 3000, new Harness.Condition() {
            public boolean holds() {
                return GameMain.gameState == s;
            }
        });
    }

    /** Pause menu row 1 (purchases), then the sub-menu's row for the kind. */
    static void chooseRow(int kind) throws Exception {
        Harness.press(Harness.LEFT_SOFT);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        // The sub-menu's first row is kind 3, so kind minus 3 DOWN presses pick the row; for
        // example, kind 6 takes three.
        for (int i = 3; i < kind; i++) {
            Harness.press(Harness.DOWN);
        }
        Harness.press(Harness.FIRE);
    }

    /** From the sub-menu, past the notice a cancel may show, back to play. */
    static void leaveMenu() throws Exception {
        waitGameState(1);
        // A cancelled offer may leave a notice that needs its own RIGHT_SOFT. The next two presses
        // close the sub-menu and then the pause menu.
        if (GameMain.noticeShown) {
            Harness.press(Harness.RIGHT_SOFT);
        }
        Harness.press(Harness.RIGHT_SOFT);
        Harness.press(Harness.RIGHT_SOFT);
        waitGameState(0);
    }

    @Test
    public void a_subMenuOffersFailUnpaidAndCancelGrantsNothing() throws Exception {
        BagPlay.toPlay(1);
        GameStats.stats[GameStats.IDX_FLAG_F] = 1;
        int gold = Inventory.gold;
        int level = GameStats.stats[GameStats.IDX_LEVEL];
        // Expected SMS counts by kind: 2 for kinds 3 to 5 and 1 for kind 6.
        int[] count = {3, 2, 1, 2, 2, 2, 1};
        for (int kind = 3; kind <= 6; kind++) {
            chooseRow(kind);
            failAndCancel(NAMES[kind], count[kind]);
            leaveMenu();
        }
        assertEquals(gold, Inventory.gold);
        assertEquals(level, GameStats.stats[GameStats.IDX_LEVEL]);
        assertFalse(GameMain.flagCheat || GameMain.flagGoto);
        assertEquals(0, GameLauncher.gateway.sent.size());
    }

    @Test
    public void b_failedSendThenRetryDeliversAndTheSuccessPageGrants() throws Exception {
        int gold = Inventory.gold;
        chooseRow(3);
        see(NAMES[3]);
        Harness.press(Harness.LEFT_SOFT);
        see(SMS_PAGE);
        Harness.press(Harness.LEFT_SOFT);
        see(FAILED);
        // Delivery is switched on while the failed page shows, so LEFT_SOFT there retries the
        // send, and the first of kind 3's two SMS goes through.
        GameLauncher.gateway.deliver = true;
        Harness.press(Harness.LEFT_SOFT);
        see(SENT_1);
        Harness.press(Harness.LEFT_SOFT);
        see(DONE);
        assertFalse("granted only on the success page's confirm", GameMain.flagCheat);
        Harness.press(Harness.LEFT_SOFT);
        assertTrue(GameMain.flagCheat);
        assertEquals(gold + 10000, Inventory.gold);
        // Only delivered messages are recorded: two for kind 3. The second one's address and text
        // are checked.
        assertEquals(2, GameLauncher.gateway.sent.size());
        TextMessage m = (TextMessage) GameLauncher.gateway.sent.elementAt(1);
        assertEquals("sms://00000001", m.getAddress());
        assertEquals("XXG01", m.getPayloadText());
        leaveMenu();
    }

    @Test
    public void c_paidOffersGrantKinds4To6() throws Exception {
        int gold = Inventory.gold;
        int level = GameStats.stats[GameStats.IDX_LEVEL];
        chooseRow(4);
        pay(NAMES[4]);
        assertEquals(gold + 10000, Inventory.gold);
        leaveMenu();
        chooseRow(5);
        pay(NAMES[5]);
        assertEquals(level + 20, GameStats.stats[GameStats.IDX_LEVEL]);
        leaveMenu();
        // Skill is cleared first, so the kind 6 grant can be seen raising it to its maximum.
        GameStats.stats[GameStats.IDX_SKILL] = 0;
        chooseRow(6);
        pay(NAMES[6]);
        assertTrue(GameMain.flagGoto);
        assertEquals(GameStats.stats[GameStats.IDX_SKILL_MAX], GameStats.stats[GameStats.IDX_SKILL]);
        leaveMenu();
    }

    @Test
    public void d_paymentDbKeepsSpentCreditsAndSendCount() throws Exception {
        chooseRow(5);
        see(NAMES[5]);
        Harness.press(Harness.LEFT_SOFT);
        see(SMS_PAGE);
        Harness.press(Harness.LEFT_SOFT);
        see(SENT_1);
        // One kind 5 SMS goes through, then delivery is switched off, so the second SMS fails and
        // the offer is cancelled half paid.
        GameLauncher.gateway.deliver = false;
        Harness.press(Harness.LEFT_SOFT);
        see(FAILED);
        Harness.press(Harness.RIGHT_SOFT);
        Harness.press(Harness.RIGHT_SOFT);
        leaveMenu();
        // spent: kind 3 2x2, kind 4 2x1, kind 5 2x2, kind 6 1x2, and now 1x2
        RecordStore rs = RecordStore.openRecordStore("PaymentDB", false);
        assertEquals("0000010", new String(rs.getRecord(1)));
        // The second record's first byte holds the credits spent: 4 + 2 + 4 + 2 + 2 = 14.
        assertEquals(14, rs.getRecord(2)[0]);
        rs.closeRecordStore();
        // A new engine reading the same store starts from those 14 credits and again shows kind
        // 5's one sent SMS.
        SmsPaymentScreen restarted = SmsRulesTest.engine("N73", 240, 320);
        assertEquals(14, restarted.spentCredits);
        restarted.selectItem(5, 0);
        assertTrue(SmsRulesTest.paint(restarted).indexOf(SENT_1) >= 0);
    }

    @Test
    public void e_boughtOffersAreNotOfferedAgainAndTheThirdFailedBuyOffersGold() throws Exception {
        chooseRow(6);
        // Kind 6 was bought earlier, so choosing it shows a notice in game state 1 instead of the
        // offer's name.
        assertTrue("the notice, not the offer", GameMain.gameState == 1
                && ScreenText.frame().indexOf(NAMES[6]) < 0);
        Harness.press(Harness.RIGHT_SOFT);
        for (int i = 0; i < 3; i++) {
            Harness.press(Harness.UP);
        }
        Harness.press(Harness.FIRE);
        assertEquals("row 0 opens the shop", 6, GameMain.gameState);
        // With no gold, every buy is refused. Nine FIRE presses bring up the kind 4 offer, which
        // is failed with its 2 SMS and cancelled back into the shop.
        Inventory.gold = 0;
        for (int i = 0; i < 9; i++) {
            Harness.press(Harness.FIRE);
        }
        failAndCancel(NAMES[4], 2);
        waitGameState(6);
        if (GameMain.noticeShown) {
            Harness.press(Harness.RIGHT_SOFT);
        }
        Harness.press(Harness.RIGHT_SOFT);
        Harness.frames(5);
        assertEquals("leaving the bought shop offers nothing", 0, GameMain.gameState);
        assertTrue(ScreenText.frame().indexOf(NAMES[3]) < 0);
    }
}
