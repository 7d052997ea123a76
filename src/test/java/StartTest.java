import static org.junit.Assert.*;

import org.junit.Test;

/** The MIDlet starts, splash and title show, a key goes on to the main menu; a fresh install gets full-length defaults. */
public class StartTest {
    @Test
    public void startsThroughSplashAndTitleToTheMainMenu() throws Exception {
        Emulator.start();
        // More than two colours means the title's layers are drawn, not a plain fill.
        Emulator.until("the title's background, ring and logo", () -> Emulator.colours(Emulator.screenshot(), 0, 0, 128, 160) > 2, 5000);
        Emulator.toMainMenu();
        assertEquals(21, GameScene.saveData.length);
        assertTrue(GameScene.profileData.length >= 13);
        // Bytes 17 to 20 pack 0x7F7F7F7E, the trial's not-started time.
        assertArrayEquals(new byte[] {127, 127, 127, 126}, new byte[] {GameScene.saveData[17], GameScene.saveData[18], GameScene.saveData[19], GameScene.saveData[20]});
        MathUtil.openStorage();
        assertEquals(7, MathUtil.loadBlock(5).length);
        assertEquals(3, MathUtil.loadBlock(8).length);
        assertEquals(2, MathUtil.loadBlock(10).length);
        MathUtil.closeStorage();
    }
}
