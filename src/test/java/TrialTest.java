/*
 * Runs the game in the emulator from a fresh install. Entering the career hub starts the trial
 * countdown, which save bytes 17 to 20 mirror, and quick race leaves it running. Forcing the time
 * to 1000 ends the trial and a notice takes the race's place; after exiting, a second JVM on the
 * same record store reports trial=0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A fresh install is a trial; its timer starts in the career hub or quick race, counts down, ends play at 0 and survives a restart. */
public class TrialTest {
    @Test
    public void trialStartsCountsDownStopsRacesAtZeroAndSurvivesARestart() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        // 0x7F7F7F7E packs the 127, 127, 127, 126 that StartTest finds in a fresh save's bytes 17
        // to 20.
        assertEquals("not started", 0x7F7F7F7E, TimeStamp.remainingTime);
        Emulator.press(Emulator.RIGHT);
        Steps.toCareer("Ann");
        Emulator.until("the trial to start in the career hub", () -> TimeStamp.remainingTime <= 1020000, 5000);
        // A drop of 1000 for one second shows the countdown counts milliseconds, so 1020000 is 17
        // minutes.
        Emulator.until("a second of trial to pass", () -> TimeStamp.remainingTime <= 1019000, 5000);
        synchronized (HSpeed.appHost) {
            byte[] d = GameScene.saveData;
            assertEquals(TimeStamp.remainingTime, MathUtil.packInt(d[17], d[18], d[19], d[20]));
        }
        Emulator.press(Emulator.SOFT_RIGHT);
        Steps.scene(1);
        // 288 is four steps of 72 degrees, a fifth of a turn each.
        assertEquals("the ring of five comes back square on the career", 288F, Steps.field(GameScene.class, "targetAngle"));
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Steps.scene(2);
        assertTrue("quick race does not start it again", TimeStamp.remainingTime < 1019000);

        synchronized (HSpeed.appHost) {
            TimeStamp.remainingTime = 1000;
        }
        Emulator.until("the end of the trial", () -> TimeStamp.remainingTime == 0, 5000);
        Emulator.press(Emulator.FIRE);
        Emulator.until("the notice", () -> Steps.dialog() != null, 5000);
        assertEquals(new String(AppHost.textTable[137]), Steps.dialog());
        assertNotEquals("no race", 9, AppHost.screen);
        Emulator.press(Emulator.FIRE);
        Steps.scene(1);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.press(Emulator.FIRE);
        // Gives the game thread up to five seconds to end before a second JVM opens the same
        // record store.
        HSpeed.gameThread.join(5000);
        assertTrue(Steps.restart(Emulator.class).contains("trial=0\n"));
    }
}
