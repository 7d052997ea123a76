/*
 * Starts a quick race set-up so the trial clock starts, returns to the main menu, and answers yes
 * in the exit dialog. It then checks that the MIDlet has ended and that record 1 matches the
 * options and the trial time.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The exit dialog's yes saves the options and the trial state and ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitDialogYesSavesOptionsAndTrialAndEndsTheMidlet() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.press(Emulator.FIRE);
        // The trial counts down from 1080000 ms once quick race set-up opens.
        Emulator.until("quick race set-up, which starts the trial", () -> GameScene.currentScene == 2 && TimeStamp.remainingTime <= 1080000, 5000);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until("the main menu", () -> GameScene.currentScene == 1 && AppHost.screenState == 0, 5000);

        Emulator.press(Emulator.SOFT_RIGHT);
        // The right soft key on the main menu opens the exit dialog, command kind 0; the left soft
        // key answers yes.
        assertEquals("the exit dialog", 0, AppHost.commandKind);
        Emulator.press(Emulator.SOFT_LEFT);
        // The MIDlet has ended once the emulator's current MIDlet is no longer the game's.
        Emulator.until("the MIDlet to end", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != AppHost.midlet, 5000);
        assertTrue(HSpeed.exiting);
        MathUtil.openStorage();
        byte[] saved = MathUtil.loadBlock(1);
        MathUtil.closeStorage();
        assertArrayEquals("options and trial saved", GameScene.saveData, saved);
        // Bytes 17 to 20 of the saved options hold the remaining trial time as a big-endian int.
        assertEquals("the trial time left", TimeStamp.remainingTime, MathUtil.packInt(saved[17], saved[18], saved[19], saved[20]));
        assertTrue("a started trial", TimeStamp.remainingTime < 1080000);
    }
}
