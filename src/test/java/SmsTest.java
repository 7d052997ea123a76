import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** SMS offers exist only where the JAD configures them; the SMS screens answer 'not available' unless the messaging answers sent. */
public class SmsTest {
    @Test
    public void offersNeedTheJadAndUnpaidMessagesUnlockNothing() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        // The JAD that Emulator.start uses configures no SMS offer, so none of the three can be
        // sent.
        assertFalse(GameScene.canSendFirst || GameScene.canSendSecond || GameScene.canSendThird);
        Steps.toProfile();
        Emulator.press(Emulator.DOWN);
        assertEquals("only the name row: no records without SS, no offer, no camera", 2, GameScene.menuCursor);

        String notAvailable = new String(AppHost.textTable[118]);
        for (int kind : new int[] {3, 5, 6}) {
            offer(kind);
            // Each offer kind gets the not-available text while no answer has been sent.
            Emulator.until("the answer to offer " + kind, () -> notAvailable.equals(Steps.dialog()), 5000);
            Emulator.press(Emulator.FIRE);
        }
        // After three unanswered offers the unlock mask still holds this value, so none of them
        // unlocked anything.
        assertEquals(0x421, GameScene.unlockMask);

        // With answerSent set, offer 6 goes through and unlocks every track.
        Connection.answerSent = true;
        offer(6);
        Emulator.until("the tracks to unlock", () -> GameScene.unlockMask == 0xFFFFF, 5000);
        assertNull(Steps.dialog());
        synchronized (HSpeed.appHost) {
            MathUtil.openStorage();
            // Block 9 must hold the new mask, so the unlock persists.
            assertArrayEquals(MathUtil.encodeInt(0xFFFFF), MathUtil.loadBlock(9));
            MathUtil.closeStorage();
        }
    }

    /** Opens an offer's dialog as the game does where the JAD configures the offer, and answers yes. */
    static void offer(int kind) throws Exception {
        synchronized (HSpeed.appHost) {
            // The offer's parameters are set before its dialog opens.
            GameScene.pendingParams = new String[] {null, "Buy for 1 EUR?", "1234", "HS 1", "Yes", "No"};
            AppHost.showDialog(kind, "Buy for 1 EUR?".getBytes(), "Yes".getBytes(), "No".getBytes());
        }
        // SOFT_LEFT picks the first choice passed to showDialog, the "Yes".
        Emulator.press(Emulator.SOFT_LEFT);
    }
}
