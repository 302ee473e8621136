/*
 * Checks the kind 1 offer at stage 23's exit, in name order. A failed and cancelled purchase
 * leaves play on stage 23 with both flags off. A delivered purchase then sets flagMusic and
 * flagNoRun and lets the player walk off the stage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.lib.world.GameState;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The offer at stage 23's exit (kind 1), in the SMS build with the extra title entries. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoadOfferTest {
    static final String ROAD = "\u5f00\u542f\u540e\u7eed\u7ae0\u8282";

    @Test
    public void a_stage23ExitOffersKind1AndCancelKeepsItClosed() throws Exception {
        StageOffersTest.continueAt(2, 23);
        StageOffersTest.walkToOffer();
        assertEquals(1, GameMain.actionKind);
        PurchaseTest.failAndCancel(ROAD, 2);
        Harness.frames(20);
        assertEquals(0, GameMain.gameState);
        assertEquals(23, GameState.stage.getStage());
        // The cancelled offer must set neither grant flag.
        assertFalse(GameMain.flagNoRun || GameMain.flagMusic);
    }

    @Test
    public void b_paidKind1OpensTheRoad() throws Exception {
        Harness.hold(Harness.LEFT, 10);
        GameLauncher.gateway.deliver = true;
        StageOffersTest.walkToOffer();
        PurchaseTest.pay(ROAD);
        assertTrue(GameMain.flagMusic && GameMain.flagNoRun);
        StageOffersTest.walkOffStage(23);
    }
}
