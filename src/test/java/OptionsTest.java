/*
 * Opens the options and walks the first seven rows. LEFT must lower each value by one (not below
 * 0) and RIGHT must raise it to one above that; on row 1 the music must stop and restart with
 * them. Leaving must save saveData as block 1. A second visit leaves with sound off and expects
 * the player to be released; a third turns sound back on and expects a new player to be loaded and
 * started.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Each options row's value changes with left/right and is saved on leaving; sound on/off acts on the sound player. */
public class OptionsTest {
    @Test
    public void rowsChangeWithLeftRightAreSavedOnLeavingAndSoundActsOnThePlayer() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        // The SoundPlayer itself is kept, and its player field is read anew at each check, because
        // that field is replaced or set to null as the test goes on.
        SoundPlayer sound = AppHost.soundPlayer;
        assertEquals("music plays in the menus", Player.STARTED, sound.player.getState());
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        enterOptions();
        for (int row = 0; row < 7; row++) {
            assertEquals(row, GameScene.menuCursor);
            // Example: a value of 0 gives lower = 0, so it stays 0 after LEFT and becomes 1 after
            // RIGHT; a value of 3 becomes 2 after LEFT and 3 again after RIGHT.
            int lower = Math.max(GameScene.saveData[row] - 1, 0);
            Emulator.press(Emulator.LEFT);
            assertEquals("row " + row + " left", lower, GameScene.saveData[row]);
            if (row == 1) {
                Emulator.until("sound off to stop the music", () -> sound.player.getState() != Player.STARTED, 2000);
            }
            Emulator.press(Emulator.RIGHT);
            assertEquals("row " + row + " right", lower + 1, GameScene.saveData[row]);
            if (row == 1) {
                Emulator.until("sound on to restart the music", () -> sound.player.getState() == Player.STARTED, 2000);
            }
            Emulator.press(Emulator.DOWN);
        }
        // Seven DOWNs from row 0 leave the cursor on 8, not 7, so row 7 is passed over.
        assertEquals("the offers row is skipped without offers", 8, GameScene.menuCursor);
        leave();
        MathUtil.openStorage();
        assertArrayEquals("saved on leaving", GameScene.saveData, MathUtil.loadBlock(1));
        MathUtil.closeStorage();

        enterOptions();
        // One DOWN from the top reaches the sound row, row 1, where LEFT turns sound off.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.LEFT);
        leave();
        assertNull("leaving with sound off closes the player", sound.player);
        enterOptions();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        Emulator.until("sound on to load and start the music", () -> sound.player != null && sound.player.getState() == Player.STARTED, 3000);
    }

    private static void enterOptions() throws Exception {
        Emulator.press(Emulator.FIRE);
        Emulator.until("the options", () -> GameScene.currentScene == 3 && AppHost.screenState == 0, 5000);
    }

    private static void leave() throws Exception {
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until("the main menu", () -> GameScene.currentScene == 1 && AppHost.screenState == 0, 5000);
    }
}
