/*
 * Drives GameState2 and GameState directly, without the emulator. Each test starts a race with
 * startRace, places the car by interpolating between cross-section coordinates, and calls moveCar,
 * which updates segment, lap, lap scores and the finish. Other tests read track1.bin to check how
 * direction and offset lay out the loop, and run a traffic car's update to count lane occupancy.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

/** The race's rules: segment crossing, lap scoring, the finish and its results, and how direction and start offset lay out the loop. */
public class TrackRulesTest {
    @Before
    public void frame() {
        // A 50 ms frame, with deltaTime as the same span in seconds, fixes each step; new stats
        // and month arrays keep one test's records out of the next.
        AppHost.frameMs = 50;
        AppHost.deltaTime = 0.05F;
        GameScene.statsRecord = new byte[73];
        GameScene.monthData = new byte[21];
        Assets.prepare(true);
    }

    /** A race on location 1, row 1 with one rival and no traffic. */
    private static int race(int track, int direction, int laps) {
        GameState2.startRace(1, 1, direction, 1, 1, track, 1, 0, 4, 0, -1F, 1F, laps, 100, 0);
        return GameState2.trackSegments;
    }

    /** Puts the car on the centre line at fraction t from cross-section s towards s + 1 and runs moveCar there. */
    private static void carAt(int s, float t) {
        int n = GameState2.trackSegments, e = (s + 1) % n;
        // Interpolates from s towards e, which wraps to 0 after the last cross-section: t = 0.9
        // stays just short of e and t = 1.1 lands just past it, so a call crosses or un-crosses
        // one line.
        float x = GameState2.trackCoord(0, s) + t * (GameState2.trackCoord(0, e) - GameState2.trackCoord(0, s));
        float z = GameState2.trackCoord(2, s) + t * (GameState2.trackCoord(2, e) - GameState2.trackCoord(2, s));
        GameState.setPosition(x, GameState2.trackCoord(1, s), z);
        GameState.moveCar(x, z);
    }

    /** Drives over the next cross-section; lapTime and score are those of the lap that this crossing may end. */
    private static void crossLine(int lapTime, int score) {
        GameState2.lapTime = lapTime;
        GameState2.score = (short)score;
        carAt(GameState.segment, 1.1F);
    }

    @Test
    public void crossingACrossSectionMovesSegmentAndLapBothWaysOnBothDirections() {
        for (int direction = 1; direction >= -1; direction -= 2) {
            int n = race(1, direction, 1);
            // Lap counts cross-sections passed since the start line, not whole laps: -1 just
            // before it in segment n - 1, 0 after it, 1 after the next, and each step back undoes
            // one count.
            carAt(n - 1, 0.9F);
            assertEquals(n - 1, GameState.segment);
            assertEquals(-1, GameState.lap);
            carAt(n - 1, 1.1F);
            assertEquals(0, GameState.segment);
            assertEquals(0, GameState.lap);
            carAt(0, 1.1F);
            assertEquals(1, GameState.segment);
            assertEquals(1, GameState.lap);
            carAt(0, 0.9F);
            assertEquals(0, GameState.segment);
            assertEquals(0, GameState.lap);
            carAt(n - 1, 0.9F);
            assertEquals(n - 1, GameState.segment);
            assertEquals(-1, GameState.lap);
        }
    }

    @Test
    public void aLapScoresTimeAndBonusPointsAndOnlyABetterLapReplacesThem() {
        int n = race(2, 1, 3);
        // n + 1 crossings take lap from -1 to n, ending one whole lap with 100 s and 40 bonus
        // points.
        for (int i = 0; i <= n; i++) {
            crossLine(100000, 40);
        }
        assertEquals(n, GameState.lap);
        // The packed month value 195 equals the 155 stored in stats byte 4 plus the 40 bonus
        // points.
        assertEquals(155, GameScene.statsRecord[4] & 0xFF);
        assertEquals(40, GameScene.statsRecord[8]);
        assertTrue(GameState2.newRecord);
        assertEquals(195, MathUtil.packShort(GameScene.monthData[1], GameScene.monthData[2]));
        assertEquals(0, GameState2.lapTime);
        // n more crossings end a second, slower lap with no bonus, which must leave both stored
        // values as they were.
        for (int i = 0; i < n; i++) {
            crossLine(130000, 0);
        }
        assertFalse("a 130 s lap beat a 100 s lap", GameState2.newRecord);
        assertEquals(155, GameScene.statsRecord[4] & 0xFF);
        assertEquals(195, MathUtil.packShort(GameScene.monthData[1], GameScene.monthData[2]));
    }

    @Test
    public void theRaceEndsAfterTheLastLapAndItsResultsMeetTheGoals() {
        GameScene.raceGoals = new int[] {1, 255, 255, 255, 255, 255};
        for (int rivalAhead = 0; rivalAhead < 2; rivalAhead++) {
            int n = race(2, 1, 2);
            for (int i = 0; i <= n; i++) {
                crossLine(1000, 0);
            }
            assertFalse(GameState2.finished);
            // 0 leaves the rival behind; 2 * n segments, both laps' worth, puts it ahead, so the
            // player places 2 and the goals {1, 255, ...} are not met.
            GameState2.cars[0].totalSegments = (short)(rivalAhead * 2 * n);
            for (int i = 0; i < n; i++) {
                crossLine(1000, 0);
            }
            assertTrue(GameState2.finished);
            assertTrue(GameState2.controlsLocked);
            assertEquals(3, GameState2.phase);
            assertEquals(1 + rivalAhead, GameScene.raceResults[0]);
            assertEquals(rivalAhead == 0, GameScene.goalsMet);
        }
    }

    @Test
    public void theStartOffsetRotatesTheLoopAndTheReverseDirectionTurnsIt() throws Exception {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/track1.bin"));
        // The file opens with the cross-section count n and the start offset o; cross-sections
        // take 13 bytes each, so skipping o * 13 reaches the one that must become cross-section 0,
        // left point first.
        int n = in.readShort(), o = in.readShort();
        in.skipBytes(o * 13);
        int leftX = in.readShort(), leftY = in.readShort(), leftZ = in.readShort(), rightX = in.readShort();
        race(1, 1, 1);
        assertEquals(o, GameState2.startOffset);
        assertEquals(leftX, GameState2.trackPoints[0][0], 0F);
        assertEquals(leftY, GameState2.trackPoints[1][0], 0F);
        assertEquals(leftZ, GameState2.trackPoints[2][0], 0F);
        assertEquals(rightX, GameState2.trackPoints[0][1], 0F);
        float[][] forward = GameState2.trackPoints;
        byte[] forwardFlags = GameState2.segmentFlags;

        race(1, -1, 1);
        for (int s = 0; s < n; s++) {
            // Reversed cross-section s is forward cross-section (n - s - 2o) mod n, the added n
            // keeping it non-negative. For n = 10 and o = 3, s = 0 gives 4 and s = 5 gives (-1 +
            // 10) % 10 = 9.
            int f = ((n - s - 2 * o) % n + n) % n;
            for (int a = 0; a < 3; a++) {
                assertEquals(forward[a][2 * f + 1], GameState2.trackPoints[a][2 * s], 0F);
                assertEquals(forward[a][2 * f], GameState2.trackPoints[a][2 * s + 1], 0F);
            }
            // Reversed segment s lies between forward cross-sections f and f - 1, so its flags are
            // forward segment f - 1's; 40 is 8 plus 32, the two bits that swap.
            int b = forwardFlags[(f + n - 1) % n], r = GameState2.segmentFlags[s];
            assertEquals(b & ~40, r & ~40);
            assertEquals("a tunnel entrance one way is its exit the other way", b & 8, (r & 32) >> 2);
            assertEquals(b & 32, (r & 8) << 2);
        }
    }

    @Test
    public void aCarBeyondTheEdgeOfTheFirstSegmentOfAGripStretchIsPulledBack() {
        int n = race(1, 1, 1);
        GameState2.segmentFlags[n - 1] |= 4;
        GameState2.segmentFlags[0] |= 4;
        GameState2.segmentFlags[1] |= 4;
        // 1.5 * left - 0.5 * right is the left point pushed half a track width further out, off
        // the left edge.
        float x = 1.5F * GameState2.trackPoints[0][0] - 0.5F * GameState2.trackPoints[0][1];
        float z = 1.5F * GameState2.trackPoints[2][0] - 0.5F * GameState2.trackPoints[2][1];
        GameState.setPosition(x, GameState2.trackCoord(1, 0), z);
        GameState.moveCar(x, z);
        assertEquals(0, GameState.segment);
        assertTrue("pulled back towards the track", Math.abs(GameState.posX - GameState2.trackCoord(0, 0)) < Math.abs(x - GameState2.trackCoord(0, 0)));
    }

    @Test
    public void trafficRespawnedBesideABarrierIsRemovedAndStillCountedInItsLane() {
        GameState2.startRace(1, 1, 1, 1, 1, 1, 0, 1, 4, 0, -1F, 1F, 1, 100, 0);
        int barrier = 0;
        // Finds the first segment with bit 2 whose segment four further on also has it; the player
        // then stands two segments past it, between them.
        while ((GameState2.segmentFlags[barrier] & 2) == 0 || (GameState2.segmentFlags[barrier + 4] & 2) == 0) {
            barrier++;
        }
        Racer traffic = GameState2.cars[0];
        GameState.segment = (short)(barrier + 2);
        traffic.update(false);
        assertEquals("out of sight beside the barrier", 2, traffic.state);
        assertEquals("the player and the traffic car counted", 2, hits());
        // Moving the player 20 segments on and updating again must neither count the removed car
        // twice nor drop it.
        GameState.segment = (short)(barrier + 20);
        traffic.update(false);
        assertEquals(2, hits());
    }

    /** The cars counted in the lanes of every segment, the player's included. */
    private static int hits() {
        int sum = 0;
        for (byte[] lane : GameState2.laneCars) {
            for (byte b : lane) {
                sum += b;
            }
        }
        return sum;
    }
}
