/*
 * Plays the SMS build (loader state 1) through its paid offers: the toll at stage 6's exit (action
 * kind 0) and the revival at death (kind 2). The tests run in name order on one shared game, and
 * each starts where the previous one left the player. continueAt saves a game on a stage and
 * continues it from the title menu. walkToOffer and walkOffStage hold the right key until screen
 * state 4, the offer, appears or the stage number changes. PurchaseTest drives the offer's page,
 * and GameLauncher.gateway.deliver is set true before the paid cases and false before the unpaid
 * one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.lib.world.GameState;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The SMS build's offers at stage 6's exit (kind 0) and at death (kind 2). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageOffersTest {
    /**
     * These are the two offer pages' texts, which are handed to PurchaseTest.pay and
     * PurchaseTest.failAndCancel.
     */
    static final String TOLL = "\u89e3\u9501\u5b8c\u6574\u5267\u60c5", REVIVE = "\u539f\u5730\u6ee1\u8840";

    /** Starts the SMS build and continues a game saved on the stage. */
    static void continueAt(int loaderState, int stage) throws Exception {
        Harness.start(loaderState);
        // The save is written before the title menu, so the continue entry has a game to load.
        WorldPlay.save(stage, 60, false, WorldPlay.stats(50, 300));
        // As in SdkPagesTest, the right soft key answers the sound prompt with music off.
        Harness.press(Harness.RIGHT_SOFT);
        WorldPlay.toMenu();
        // From the first entry, one step right reaches the continue entry, and fire chooses it.
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.FIRE);
        WorldPlay.playOn(stage);
    }

    /** Walks right until an offer shows. */
    static void walkToOffer() throws Exception {
        StoryTest.walkRightUntil("the offer", new Harness.Condition() {
            public boolean holds() {
                return WorldPlay.screenState() == 4;
            }
        });
    }

    /** Walks right (past the exit, if it is open) until the stage is left. */
    static void walkOffStage(final int stage) throws Exception {
        StoryTest.walkRightUntil("the next stage", new Harness.Condition() {
            public boolean holds() {
                // The assertion runs on every poll, so the walk fails as soon as an offer appears;
                // once the toll is paid, the exit must not ask again.
                assertFalse("no offer", WorldPlay.screenState() == 4);
                return GameState.stage.getStage() != stage;
            }
        });
    }

    @Test
    public void a_stage6ExitOffersKind0AndCancelKeepsItClosed() throws Exception {
        continueAt(1, 6);
        assertEquals(2, Level.phase);
        walkToOffer();
        assertEquals(0, GameMain.actionKind);
        // After the unpaid offer is cancelled, play must go on at stage 6 with both flags off and
        // no scene change requested, which means the exit stays shut.
        PurchaseTest.failAndCancel(TOLL, 3);
        Harness.frames(20);
        assertEquals(0, GameMain.gameState);
        assertEquals(6, GameState.stage.getStage());
        assertFalse(GameMain.flagNoRun || GameMain.flagSound);
        assertFalse(SceneChange.requested || SceneChange.running);
    }

    @Test
    public void b_paidKind0OpensTheExit() throws Exception {
        // The player steps left first, so that walking right comes to the offer again.
        Harness.hold(Harness.LEFT, 10);
        GameLauncher.gateway.deliver = true;
        walkToOffer();
        PurchaseTest.pay(TOLL);
        // Paying opens the exit: both flags become true and the cash stat reads 1.
        assertTrue(GameMain.flagSound && GameMain.flagNoRun);
        assertEquals(1, GameStats.stats[GameStats.IDX_CASH]);
        walkOffStage(6);
    }

    /** With 1 health left, walks right into the stage's monsters until the revive offer shows. */
    static void dieOnThisStage() throws Exception {
        // With 1 health left, the first hit kills the player, and the death brings up offer kind 2
        // with health at 0.
        GameStats.stats[GameStats.IDX_HEALTH] = 1;
        walkToOffer();
        assertEquals(2, GameMain.actionKind);
        assertEquals(0, GameStats.stats[GameStats.IDX_HEALTH]);
    }

    @Test
    public void c_deathOffersRevivalAndItsGrantRevives() throws Exception {
        // The revival refills health and gems to their maximums and adds 5 of item 2, counted
        // against the number held before death.
        int potions = GameMain.playerMap.countOf(2);
        dieOnThisStage();
        PurchaseTest.pay(REVIVE);
        assertEquals(GameStats.stats[GameStats.IDX_HEALTH_MAX], GameStats.stats[GameStats.IDX_HEALTH]);
        assertEquals(GameStats.stats[GameStats.IDX_GEMS_MAX], GameStats.stats[GameStats.IDX_GEMS]);
        assertEquals(potions + 5, GameMain.playerMap.countOf(2));
        assertEquals(0, GameMain.gameState);
    }

    @Test
    public void d_deathUnpaidCancelQuits() throws Exception {
        GameLauncher.gateway.deliver = false;
        dieOnThisStage();
        // With delivery off, the revival cannot be paid, and cancelling it ends the game with
        // health still at 0.
        PurchaseTest.failAndCancel(REVIVE, 1);
        assertFalse("the game ends", GameCanvas.running);
        assertEquals(0, GameStats.stats[GameStats.IDX_HEALTH]);
    }
}
