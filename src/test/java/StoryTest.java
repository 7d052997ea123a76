/*
 * Plays through the emulator. CareerTest's helpers win a career event, and a fire press after
 * scene 9 opens scene 12, whose page must be taller than the 160-pixel screen, wait, then scroll
 * by itself. Held DOWN and UP keys move the scroll line. A last fire returns to scene 7 with the
 * event's flag cleared in memory and in stored block 8.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** After an event with a story id, its pages show, scroll and lead on. */
public class StoryTest {
    @Test
    public void theStoryOfAWonEventShowsScrollsAndLeadsBackToTheEvents() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        CareerTest.toHub();
        CareerTest.toEvents();
        CareerTest.winEvent();
        Steps.scene(9);
        assertEquals(1, GameScene.eventFlags[0]);
        Steps.tap(Emulator.FIRE);
        Steps.scene(12);
        assertTrue(FontRenderer.hasLayout());
        assertTrue("a page longer than the screen", FontRenderer.getContentHeight() > 160);
        assertTrue("the page shows", Emulator.colours(Emulator.screenshot(), 0, 0, 128, 100) > 2);
        assertEquals("a pause before it scrolls", 0, FontRenderer.getScrollLine());
        Emulator.until("the page to scroll by itself", () -> FontRenderer.getScrollLine() > 0, 5000);

        int line = FontRenderer.getScrollLine();
        Emulator.hold(Emulator.DOWN, 500);
        Thread.sleep(200);
        // Half a second of held DOWN must move more than ten lines past where the automatic scroll
        // had reached.
        assertTrue(FontRenderer.getScrollLine() > line + 10);
        line = FontRenderer.getScrollLine();
        // With no key for half a second, the line must not move.
        Thread.sleep(500);
        assertEquals("a key stops the scrolling by itself", line, FontRenderer.getScrollLine());
        Emulator.hold(Emulator.UP, 300);
        assertTrue(FontRenderer.getScrollLine() < line);

        Steps.tap(Emulator.FIRE);
        Steps.scene(7);
        assertEquals(0, GameScene.eventFlags[0]);
        MathUtil.openStorage();
        assertEquals("the story is not shown again", 0, MathUtil.loadBlock(8)[0]);
        MathUtil.closeStorage();
    }
}
