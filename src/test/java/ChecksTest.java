import static org.junit.Assert.*;

import org.junit.Test;

/** Without the expected values the checks report failure, and after their countdown the integrity alert shows and ends the game. */
public class ChecksTest {
    @Test
    public void failedChecksLeadToTheIntegrityAlertAfterTheirCountdown() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        // A slot holds a positive value when its check failed.
        for (int i = 0; i < 4; i++) {
            assertTrue("check " + i + " failed", MathUtil.imageSlots[i] > 0);
        }
        for (String key : new String[] {"500", "501", "503", ""}) {
            assertNull("no expected value for " + key, GameScene.cache.get(key));
        }
        // Both countdowns start above a minute, so without the change below the alert would not
        // show within the wait.
        assertTrue("minutes of play before the alert", SoundPlayer.pendingSound > 60000 && GameState.key > 60000);
        assertNull(Steps.dialog());

        synchronized (HSpeed.appHost) {
            SoundPlayer.pendingSound = 600; // a few frames above the alarm window, to spare the minutes
        }
        Emulator.until("the integrity alert", () -> Steps.dialog() != null, 5000);
        // The alert text is entry 138 of the text table.
        assertEquals(new String(AppHost.textTable[138]), Steps.dialog());
        Emulator.press(Emulator.FIRE);
        assertTrue("the game ends", HSpeed.exiting);
    }
}
