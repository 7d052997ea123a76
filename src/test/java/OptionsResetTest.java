/*
 * Makes a career named Ann, opens the options from the main menu, raises the first option, moves
 * to the reset row and confirms its prompt (commandKind 50). It then waits until the name is null
 * and initStage is 3. Reading the record store directly, block 6 (the name) must be gone while
 * block 1 still holds option 0 at 2. The trial time must still lie between 0 and 1020000, and the
 * main menu must be reached and drawn again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The options' reset row erases the progress, keeps the options and the trial, and the menus still draw. */
public class OptionsResetTest {
    @Test
    public void resetErasesProgressKeepsOptionsAndTrialAndTheMenuStillDraws() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.press(Emulator.RIGHT);
        Steps.toCareer("Ann");
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until("the main menu", () -> GameScene.currentScene == 1 && AppHost.screenState == 0, 5000);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        Emulator.until("the options", () -> GameScene.currentScene == 3 && AppHost.screenState == 0, 5000);
        // RIGHT raises option 0 so that its value 2 can be checked after the reset; UP from the
        // top row then reaches the reset row.
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        assertEquals("the reset row asks first", 50, AppHost.commandKind);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.until("the erase", () -> GameScene.playerName == null && GameScene.initStage == 3, 5000);

        // Storage is opened only for this read and closed again before the game goes on.
        MathUtil.openStorage();
        assertNull("the name is erased", MathUtil.loadBlock(6));
        byte[] saved = MathUtil.loadBlock(1);
        MathUtil.closeStorage();
        assertEquals("the options are kept", 2, saved[0]);
        assertEquals(2, GameScene.saveData[0]);
        assertTrue("the trial goes on", TimeStamp.remainingTime > 0 && TimeStamp.remainingTime < 1020000);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until("the main menu", () -> GameScene.currentScene == 1 && AppHost.screenState == 0, 5000);
        // Taking a screenshot is the check that the menu still draws after the reset.
        Emulator.screenshot();
    }
}
