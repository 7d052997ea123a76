/*
 * Runs a quick race from end to end. It checks the track's size, then drives with key events on
 * the canvas through the countdown, steering, nitro, the drift boost, braking into reverse and a
 * camera change. It sends a traffic car out of sight and steers with an autopilot until that car
 * comes back near the player, then waits for a wall hit. Finally it moves the car just short of
 * the line on the last lap, drives it over, and checks that the lap points reach statsRecord and
 * block 7. All direct changes to race state hold the HSpeed.appHost lock.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A race loads, the car drives, CPU cars drive, traffic out of sight respawns near the player, the camera changes, the lap is scored and the menus come back. */
public class RaceTest {
    @Test
    public void aQuickRaceIsDrivenToTheFinishAndTheMenusComeBack() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.press(Emulator.FIRE);
        Emulator.until("the quick race set-up", () -> GameScene.currentScene == 2 && AppHost.screenState == 0, 5000);
        Emulator.press(Emulator.FIRE);
        Emulator.until("the race", () -> AppHost.screen == 9, 5000);
        assertTrue(GameState2.trackSegments >= 55);
        // trackPoints[0] holds two entries for each segment.
        assertEquals(2 * GameState2.trackSegments, GameState2.trackPoints[0].length);
        Racer rival = GameState2.cars[0];
        assertEquals(1, rival.type);
        int rivalStart = rival.totalSegments;

        // keyPressed is used instead of press, so that UP stays held through the countdown and the
        // start.
        HSpeed.appHost.keyPressed(Emulator.UP);
        Emulator.until("the countdown", () -> GameState2.phase == 1, 2000);
        Thread.sleep(1500);
        assertEquals(1, GameState2.phase);
        // Speed must stay within 0.5 of zero while the countdown runs.
        assertEquals("no start before the countdown ends", 0F, GameState.speed, 0.5F);
        Emulator.until("the start", () -> GameState2.phase == 2, 5000);
        Emulator.until("the car to accelerate", () -> GameState.speed > 10F, 5000);

        float heading = GameState.heading;
        Emulator.hold(Emulator.LEFT, 400);
        assertTrue("steers left", GameState.heading < heading - 0.05F);
        Emulator.press(Emulator.FIRE);
        assertTrue("nitro burns fuel", GameState.nitroFiring && GameState.nitro < 1F);
        // 56 is key '8', held while RIGHT turns the car.
        HSpeed.appHost.keyPressed(56);
        Emulator.hold(Emulator.RIGHT, 300);
        HSpeed.appHost.keyReleased(56);
        assertTrue("'8' with a turn starts the drift boost", GameState.boostTimer > 0 || GameState.boostLevel > 0F);

        HSpeed.appHost.keyReleased(Emulator.UP);
        HSpeed.appHost.keyPressed(Emulator.DOWN);
        Emulator.until("braking to reverse", () -> GameState.gear == -1, 10000);
        // Velocity projected on the heading, velX·sin(heading) + velY·cos(heading); a value below
        // -1 means the car is moving backwards.
        Emulator.until("reversing", () -> GameState.velX * Math.sin(GameState.heading) + GameState.velY * Math.cos(GameState.heading) < -1, 5000);
        HSpeed.appHost.keyReleased(Emulator.DOWN);

        int view = CameraController.viewMode;
        Emulator.press(42);
        // '*' steps through four views and wraps, so view 3 goes to 0.
        assertEquals((view + 1) % 4, CameraController.viewMode);

        boolean respawned = false;
        // A try succeeds only if the chosen car is still in state 0 and within 4 segments; up to
        // four tries are made, each with the last traffic car in state 0.
        for (int tries = 0; !respawned && tries < 4; tries++) {
            Racer car = null;
            for (Racer c : GameState2.cars) {
                if (c.type == 0 && c.state == 0) {
                    car = c;
                }
            }
            Racer traffic = car;
            synchronized (HSpeed.appHost) {
                sendAway(traffic);
            }
            // The autopilot steps every 30 ms, for at most 3 s, while the car stays more than 4
            // segments away and in state 0.
            for (long end = System.currentTimeMillis() + 3000; away(traffic) > 4 && traffic.state == 0 && System.currentTimeMillis() < end; Thread.sleep(30)) {
                step();
            }
            respawned = traffic.state == 0 && away(traffic) <= 4;
        }
        assertTrue("traffic out of sight respawns near the player", respawned);
        Emulator.until("the rival to drive", () -> rival.totalSegments > rivalStart + 2, 10000);

        float damage = GameState.damage;
        HSpeed.appHost.keyPressed(Emulator.RIGHT);
        Emulator.until("a wall hit", () -> GameState.damage > damage, 10000);
        HSpeed.appHost.keyReleased(Emulator.RIGHT);

        // Index of the lap points in statsRecord: slot = (trackIndex - 1) × 5 + carClass, and k =
        // 3 + (slot - 1) × 7 + 1; for example, track 2 and class 1 give slot 6 and k = 3 + 35 + 1
        // = 39.
        int k = 3 + ((GameState2.trackIndex - 1) * 5 + GameState2.carClass - 1) * 7 + 1;
        finish();
        assertTrue("the race ends after the last lap", GameState2.finished);
        Emulator.until("the results", () -> GameScene.currentScene == 9 && AppHost.screenState == 0, 5000);
        assertTrue("the lap is scored", GameScene.statsRecord[k] != 0);
        MathUtil.openStorage();
        assertEquals(GameScene.statsRecord[k], MathUtil.loadBlock(7)[k]);
        MathUtil.closeStorage();
        Steps.tap(Emulator.FIRE);
        Steps.scene(1);
    }

    /** Segments between a car and the player. */
    private static int away(Racer car) {
        // Distance counted the short way round the loop: on a 60-segment track, segments 2 and 58
        // give d = 56 and a result of min(56, 4) = 4.
        int d = Math.abs(car.segment - GameState.segment);
        return Math.min(d, GameState2.trackSegments - d);
    }

    /** Puts a traffic car on the far side of the track, out of sight. */
    private static void sendAway(Racer car) throws Exception {
        java.lang.reflect.Field f = Racer.class.getDeclaredField("lane");
        f.setAccessible(true);
        byte lane = f.getByte(car);
        // The segment half the track away from the player, wrapped into range.
        int far = (GameState.segment + GameState2.trackSegments / 2) % GameState2.trackSegments;
        // The lane counts move with the car, so laneCars keeps matching where the cars are.
        GameState2.laneCars[lane][car.segment]--;
        GameState2.laneCars[lane][far]++;
        car.segment = (short)far;
        for (int a = 0; a < 3; a++) {
            // The car's position is set one axis at a time from the lane point on the new segment.
            car.position[a] = GameState2.lanePoint(a, far, lane);
        }
    }

    private static void key(int code, boolean down) {
        if (down) {
            HSpeed.appHost.keyPressed(code);
        } else {
            HSpeed.appHost.keyReleased(code);
        }
    }

    /** The autopilot: holds UP and steers toward the centre of the segment after next, while the race lasts. */
    private static void step() {
        synchronized (HSpeed.appHost) {
            if (AppHost.screen != 9) {
                return;
            }
            // The target is two segments ahead of the player, wrapped past the last segment to 0.
            int t = (GameState.segment + 2) % GameState2.trackSegments;
            // IEEEremainder brings the angle between the heading and the target into the range -π
            // to π, so the sign gives the side to steer toward.
            double err = Math.IEEEremainder(Math.atan2(GameState2.trackCoord(0, t) - GameState.carPos[0],
                    GameState.carPos[2] - GameState2.trackCoord(2, t)) - GameState.heading, 2 * Math.PI);
            key(Emulator.UP, true);
            // Errors within 0.05 rad release both turn keys, and at most one of the two is held.
            key(Emulator.RIGHT, err > 0.05);
            key(Emulator.LEFT, err < -0.05);
        }
    }

    /** A lap takes minutes: puts the car, standing, on the last segment of the last lap and drives it over the line. */
    private static void finish() throws Exception {
        synchronized (HSpeed.appHost) {
            int n = GameState2.trackSegments;
            GameState2.laneCars[GameState.lane][GameState.segment]--;
            GameState.segment = (short)(n - 1);
            // lap is set to n × lapsTotal - 1; for example, 60 segments and 2 laps give 119, one
            // short of 120.
            GameState.lap = (short)(n * GameState2.lapsTotal - 1);
            GameState2.laneCars[GameState.lane][GameState.segment]++;
            float dx = GameState2.trackCoord(0, 0) - GameState2.trackCoord(0, n - 1);
            float dz = GameState2.trackCoord(2, 0) - GameState2.trackCoord(2, n - 1);
            // The car is placed halfway between the last segment and segment 0, facing segment 0
            // with the same atan2(dx, -dz) form that step uses.
            GameState.setPosition(GameState2.trackCoord(0, n - 1) + dx / 2, GameState2.trackCoord(1, n - 1), GameState2.trackCoord(2, n - 1) + dz / 2);
            GameState.heading = (float)Math.atan2(dx, -dz);
            // All velocities are zeroed, so the car starts from standing.
            GameState.velX = GameState.velY = GameState.yawRate = 0F;
        }
        // The autopilot drives for up to 20 s, until the race screen (9) is left.
        for (long end = System.currentTimeMillis() + 20000; AppHost.screen == 9 && System.currentTimeMillis() < end; Thread.sleep(30)) {
            step();
        }
        // All keys are released, so none stay held after the race.
        key(Emulator.UP, false);
        key(Emulator.RIGHT, false);
        key(Emulator.LEFT, false);
    }
}
