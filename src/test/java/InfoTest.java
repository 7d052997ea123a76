/*
 * Drives the running game from the main menu into the info menu, then opens each of its four texts
 * in turn and checks that each one opens at the top. A text taller than 129 must scroll down,
 * change the picture, and scroll back up; a shorter text must at least have content and draw more
 * than one colour. After each text the test goes back and moves one row down, so four rows later
 * the cursor must have wrapped to row 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The info menu opens the help, keys and about texts, which scroll. */
public class InfoTest {
    @Test
    public void helpKeysAndAboutTextsOpenAndScroll() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        // Three RIGHT presses turn the main menu to the sector that FIRE opens as the info menu
        // (scene 6).
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.until("the info menu", () -> GameScene.currentScene == 6 && AppHost.screenState == 0, 5000);
        for (int item = 0; item < 4; item++) {
            Emulator.press(Emulator.FIRE);
            Emulator.until("text " + item, () -> GameScene.currentScene == 10 && AppHost.screenState == 0, 5000);
            assertEquals("opens at the top", 0, FontRenderer.getScrollLine());
            int[] top = Emulator.screenshot();
            Emulator.hold(Emulator.DOWN, 1000);
            int down = FontRenderer.getScrollLine();
            // A text no taller than 129 is not expected to scroll, so it gets only the content
            // check in the else branch.
            if (FontRenderer.getContentHeight() > 129) {
                assertTrue("text " + item + " scrolls down", down > 0);
                assertFalse(java.util.Arrays.equals(top, Emulator.screenshot()));
                Emulator.hold(Emulator.UP, 500);
                assertTrue("and up", FontRenderer.getScrollLine() < down);
            } else {
                // The colour count is taken over an area of the first screenshot; more than one
                // colour there means something was drawn.
                assertTrue("text " + item + " is shown", FontRenderer.getContentHeight() > 0 && Emulator.colours(top, 0, 15, 128, 130) > 1);
            }
            Emulator.press(Emulator.SOFT_RIGHT);
            Emulator.until("the info menu", () -> GameScene.currentScene == 6 && AppHost.screenState == 0, 5000);
            Emulator.press(Emulator.DOWN);
        }
        assertEquals("a trial copy has no update row: the cursor wraps after about", 0, GameScene.menuCursor);
    }
}
