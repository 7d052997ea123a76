/*
 * In the quick race set-up, UP and DOWN move carouselIndex and LEFT and RIGHT move cursorRow,
 * while a single pixel tells whether the locked band is drawn. The keys 52, 42 and 35 change
 * traffic, laps and direction, which are read by reflection before and after. Starting the race
 * must give GameState2 the chosen track, class, lap count and direction, and as many traffic cars
 * as the chosen traffic level.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The quick race set-up picks track set, track, traffic, laps and direction; a locked track says so; select starts the race. */
public class QuickRaceTest {
    private static boolean lockedBand() {
        // The pixel at row 78, column 30 of the 128-wide screen is compared, with alpha masked
        // off, to the band colour of a locked choice.
        return (Emulator.screenshot()[78 * 128 + 30] & 0xFFFFFF) == 0x550000;
    }

    private static int setting(String name) throws Exception {
        // The set-up fields are read by reflection and come back as Byte.
        return (Byte)Steps.field(GameScene.class, name);
    }

    @Test
    public void theSetUpKeysChooseTheRaceThatSelectStarts() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.press(Emulator.FIRE);
        Steps.scene(2);
        assertEquals(2, GameScene.carouselIndex);
        assertFalse(lockedBand());

        Emulator.press(Emulator.DOWN);
        assertEquals(3, GameScene.carouselIndex);
        assertTrue("a locked track says so", lockedBand());
        Emulator.press(Emulator.FIRE);
        assertNotEquals("a locked track does not start", 9, AppHost.screen);
        Emulator.press(Emulator.UP);
        assertEquals(2, GameScene.carouselIndex);
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, GameScene.cursorRow);
        assertTrue(lockedBand());
        Emulator.press(Emulator.LEFT);
        assertEquals(0, GameScene.cursorRow);
        assertFalse(lockedBand());

        // Expected values: traffic goes up by one and wraps after 7 (7 → 0); laps cycle 1, 2, 3 (3
        // → 1); direction flips sign (1 → -1).
        int traffic = (setting("trafficLevel") + 1) % 8, laps = setting("lapCount") % 3 + 1, direction = -setting("raceDirection");
        // In MIDP these key codes are '4', '*' and '#'.
        Emulator.press(52);
        Emulator.press(42);
        Emulator.press(35);
        assertEquals(traffic, setting("trafficLevel"));
        assertEquals(laps, setting("lapCount"));
        assertEquals(direction, setting("raceDirection"));

        Emulator.press(Emulator.FIRE);
        Emulator.until("the race", () -> AppHost.screen == 9, 5000);
        assertEquals(2, GameState2.trackIndex);
        assertEquals(1, GameState2.carClass);
        assertEquals(5, GameState2.trackId);
        assertEquals(laps, GameState2.lapsTotal);
        assertEquals(direction, GameState2.direction);
        // Type 0 cars are the traffic, so their count must equal the traffic level chosen.
        int cars = 0;
        for (int i = 0; i < GameState2.cars.length; i++) {
            cars += GameState2.cars[i].type == 0 ? 1 : 0;
        }
        assertEquals(traffic, cars);
    }
}
