/*
 * Drives a real game session through the emulator. The test checks that the career hub paints each
 * of its rows, that a free race pays nothing, and that a locked event can't be entered. It then
 * wins the first event and checks the prize, the licence and unlocks, and the records written to
 * storage. The helpers move between scenes in order: hub, event list, event card, race.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The career hub's rows, a free race, the event list's requirements, an event's race, its result against the goals, the prize and what is saved. */
public class CareerTest {
    /** From the main menu through the name box to the career hub. */
    static void toHub() throws Exception {
        // RIGHT moves the main menu selection onto the career entry before the name box is filled
        // in.
        Emulator.press(Emulator.RIGHT);
        Steps.toCareer("Tester");
    }

    /** From the hub to the first event list. */
    static void toEvents() throws Exception {
        Emulator.press(Emulator.RIGHT);
        Steps.tap(Emulator.FIRE);
        Steps.scene(7);
    }

    /** From the event list, the selected event's card and its race, won: the lap counter is set as if all but the last segment were driven. */
    static void winEvent() throws Exception {
        Steps.tap(Emulator.FIRE);
        Steps.scene(8);
        // FIRE is sent only once the event card has fully opened; the loop fails the test after
        // five seconds.
        for (long end = System.currentTimeMillis() + 5000; (Float)Steps.field(GameScene.class, "transitionProgress") < 1F; Thread.sleep(100)) {
            assertTrue("the event card opens", System.currentTimeMillis() < end);
        }
        Steps.tap(Emulator.FIRE);
        Steps.driveLastLap();
    }

    /**
     * Compares a rectangle of two 128-pixel-wide screenshots, where pixel (i, j) sits at j * 128 +
     * i.
     */
    private static boolean same(int[] a, int[] b, int x, int y, int w, int h) {
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                if (a[j * 128 + i] != b[j * 128 + i]) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean canEnter() throws Exception {
        // The pause lets the game act on the last key before canEnter is read.
        Thread.sleep(200);
        return (Boolean)Steps.field(GameScene.class, "canEnter");
    }

    @Test
    public void anAffordableEventIsRacedWonPaidAndSaved() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        toHub();
        assertEquals(10, GameScene.coins);
        // Hub rows are one line of font 1 plus a pixel apart, starting at y 4.
        int h = FontRenderer.lineHeight[1] + 1;
        byte[] owned = (byte[])Steps.field(GameScene.class, "wonCounts");
        int[] before, after;
        // Changing the values, taking both screenshots and restoring all happen under the appHost
        // lock that screenshot also takes, so no other code synchronized on appHost runs in
        // between.
        synchronized (HSpeed.appHost) {
            byte[] name = GameScene.playerName;
            before = Emulator.screenshot();
            GameScene.coins = 99;
            GameScene.playerName = "Someone   ".getBytes();
            GameScene.profileData[0] = 1;
            owned[0] = 3;
            after = Emulator.screenshot();
            GameScene.coins = 10;
            GameScene.playerName = name;
            GameScene.profileData[0] = owned[0] = 0;
        }
        // Each row must repaint from the changed values, so each region must differ.
        assertFalse("the money", same(before, after, 90, 4, 36, h));
        assertFalse("the name", same(before, after, 38, 4, 40, h));
        assertFalse("the car", same(before, after, 38, 4 + h, 88, h));
        assertFalse("the completion", same(before, after, 38, 4 + 2 * h, 88, h));

        Steps.tap(Emulator.FIRE);
        Emulator.until("the free race", () -> AppHost.screen == 9, 5000);
        // Race mode 2 is the free race.
        assertEquals(2, GameState2.raceMode);
        Steps.driveLastLap();
        Steps.scene(4);
        assertEquals("a free race pays nothing", 10, GameScene.coins);

        toEvents();
        assertTrue(canEnter());
        Emulator.press(Emulator.DOWN);
        // DOWN selects the second event, which needs licence 1, and FIRE on it must leave the list
        // in scene 7.
        assertFalse("the next event needs licence 1", canEnter());
        Steps.tap(Emulator.FIRE);
        assertEquals(7, GameScene.currentScene);
        Emulator.press(Emulator.UP);
        assertTrue(canEnter());
        winEvent();
        Steps.scene(9);

        assertEquals(1, GameScene.raceGoals[0]);
        assertEquals(1, GameScene.raceResults[0]);
        assertTrue("first place meets the goal", GameScene.goalsMet);
        // The coins go from 10 to 13, so the first event pays 3.
        assertEquals("the prize is paid", 13, GameScene.coins);
        assertEquals("the licence level granted", 1, GameScene.licenceLevel);
        assertEquals(0x0C63, GameScene.unlockMask);
        assertEquals(1, GameScene.wonEvents[0]);
        assertEquals("the story is next", 1, GameScene.eventFlags[0]);
        MathUtil.openStorage();
        // Record 3 holds the profile, with the coins as a short in bytes 3 and 4 and the licence
        // in byte 5. Record 9 holds the unlock mask as a big-endian int.
        byte[] profile = MathUtil.loadBlock(3);
        byte[] unlocks = MathUtil.loadBlock(9);
        assertEquals(13, MathUtil.packShort(profile[3], profile[4]));
        assertEquals(1, profile[5]);
        assertEquals(0x0C63, MathUtil.packInt(unlocks[0], unlocks[1], unlocks[2], unlocks[3]));
        assertEquals(1, MathUtil.loadBlock(4)[0]);
        assertEquals(1, MathUtil.loadBlock(8)[0]);
        MathUtil.closeStorage();
    }
}
