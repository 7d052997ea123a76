import static org.junit.Assert.*;

import org.junit.Test;

/** The race effects of each race type (sun flare by day; rain at location 1 and headlight flare at location 2 by night) are made at the start, drawn, and released at the end, race after race. */
public class RaceEffectsTest {
    private static boolean[] raceEffects(int location, int variant) throws Exception {
        synchronized (HSpeed.appHost) {
            // The race is set up under the host's lock, so the setup and the screen change happen
            // as one step.
            GameState2.startRace(2, 1, 1, location, variant, GameState2.tracks[location - 1][0][0], 1, 2, 3, 0, -1F, 1F, 1, 100, 0);
            GameState2.raceMode = 2;
            AppHost.goTo((byte)4);
        }
        Emulator.until("the race", () -> AppHost.screen == 9 && GameState2.phase == 2, 10000);
        // The wait and the screenshot make sure the effects are drawn at least once before the
        // race ends.
        Thread.sleep(500);
        Emulator.screenshot();
        boolean[] made = {CameraController.sun != null, CameraController.waveLayer != null, CameraController.flare != null};
        Steps.driveLastLap();
        // The effects must be released as soon as the last lap ends, before the hub returns.
        assertNull(CameraController.sun);
        assertNull(CameraController.waveLayer);
        assertNull(CameraController.flare);
        // Returning to the hub lets the next call start a race from the same place.
        Steps.scene(4);
        return made;
    }

    @Test
    public void eachRaceTypeMakesAndReleasesItsEffects() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.press(Emulator.RIGHT);
        Steps.toCareer("Tester");
        assertArrayEquals("day: sun flare and its reflection", new boolean[] {true, false, true}, raceEffects(1, 1));
        assertArrayEquals("night at location 1: rain", new boolean[] {false, true, false}, raceEffects(1, 2));
        assertArrayEquals("night at location 2: headlight flare", new boolean[] {false, false, true}, raceEffects(2, 2));
    }
}
