import static org.junit.Assert.*;

import org.junit.Test;

/** Lap points and monthly bests go to the record store; the records screens list them where the JAD sets SS. */
public class RecordsTest {
    @Test
    public void lapPointsAndMonthlyBestsAreStoredAndListedOnTheRecordsScreens() throws Exception {
        Steps.start("/records.jad");
        Emulator.toMainMenu();
        // two quick races on the same track and class: a fast lap, then a slow one with more bonus, so that the
        // best points per kind (time and distance from the first, bonus from the second) differ from the best total
        for (int race = 0; race < 2; race++) {
            Emulator.press(Emulator.FIRE);
            Steps.scene(2);
            Emulator.press(Emulator.FIRE);
            Steps.driveLastLap(race * 100, race * 2000);
            Steps.scene(9);
            Steps.tap(Emulator.FIRE);
            Steps.scene(1);
        }
        // Each slot holds 7 bytes from index 3 + (slot - 1) * 7. Time points are at +1, distance
        // at +3 and bonus at +5, read unsigned with & 255.
        int slot = (GameState2.trackIndex - 1) * 5 + GameState2.carClass, i = 3 + (slot - 1) * 7;
        int time = GameScene.statsRecord[i + 1] & 255, distance = GameScene.statsRecord[i + 3] & 255, bonus = GameScene.statsRecord[i + 5] & 255;
        // Each slot's monthly best is a short packed from bytes 2 * slot - 1 and 2 * slot.
        int month = MathUtil.packShort(GameScene.monthData[2 * slot - 1], GameScene.monthData[2 * slot]);
        // The monthly best is one race's total, so it stays below the sum of the per-kind bests
        // taken from both races.
        assertTrue(time > 0 && distance > 0 && bonus == 100 && month > 100 && month < time + distance + bonus);
        // The store is read under the host's lock, so the game cannot write to it during the
        // comparison.
        synchronized (HSpeed.appHost) {
            MathUtil.openStorage();
            assertArrayEquals(GameScene.statsRecord, MathUtil.loadBlock(7));
            assertArrayEquals(GameScene.monthData, MathUtil.loadBlock(22));
            MathUtil.closeStorage();
        }

        Steps.toProfile();
        assertEquals("SS shows the records entry", 0, GameScene.menuCursor);
        Emulator.press(Emulator.FIRE);
        Steps.scene(11);
        // Which entry lists the monthly bests depends on the track raced.
        Emulator.press(GameState2.trackIndex == 1 ? Emulator.UP : Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Steps.scene(13);
        assertTrue(page(), page().contains(text(92) + " " + GameState2.carClass + ": " + month + "\n"));
        Emulator.press(Emulator.SOFT_RIGHT);
        Steps.scene(11);
        // Three steps down reach the lap entries; then carClass - 1 steps right choose the class.
        for (int k = 0; k < 3 + GameState2.carClass - 1; k++) {
            Emulator.press(k < 3 ? Emulator.DOWN : Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        Steps.scene(13);
        assertEquals(text(52) + ": " + time + "\n" + text(53) + ": " + distance + "\n" + text(85) + ": " + bonus + "\n", page());
    }

    static String page() {
        // sourceText is not public and is read by reflection.
        return new String((byte[])Steps.field(FontRenderer.class, "sourceText"));
    }

    static String text(int id) {
        return new String(AppHost.textTable[id]);
    }
}
