/*
 * Changes an option, makes a career named Ann, wins an event and builds a text dump of money, won
 * events, unlocks, name, options and records. The dump must differ from the one taken right after
 * the career was made. The dump must then match the one printed by this class's main, run by
 * Steps.restart after the game starts again from the kept record store.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Money, completed events, unlocks, name, options and records survive a restart. */
public class PersistenceTest {
    @Test
    public void whatThePlayerWonAndChoseSurvivesARestart() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        Steps.scene(3);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.SOFT_RIGHT);
        Steps.scene(1);
        Emulator.press(Emulator.LEFT);
        Steps.toCareer("Ann");
        String fresh = state();
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        Steps.scene(7);
        Emulator.press(Emulator.FIRE);
        Steps.scene(8);
        // The event page is ready once transitionProgress, read by reflection, reaches exactly 1.
        Emulator.until("the event page", () -> Steps.field(GameScene.class, "transitionProgress").equals(1F), 10000);
        Emulator.press(Emulator.FIRE);
        Steps.driveLastLap();
        Steps.scene(9);
        assertTrue("the event was won", GameScene.goalsMet);
        String won = state();
        assertNotEquals(fresh, won);
        // Everything before the first "money=" in the restarted run's output is cut off, so only
        // the printed dump is compared.
        assertEquals(won, Steps.restart(PersistenceTest.class).replaceAll("(?s).*(money=)", "$1").trim());
    }

    static String state() {
        // Only the first seven saveData bytes are the options; the name is trimmed before it is
        // compared.
        return "money=" + GameScene.coins + "\nowned=" + Arrays.toString(GameScene.wonEvents) + "\nunlocks=" + GameScene.unlockMask
                + "\nname=" + new String(GameScene.playerName).trim() + "\noptions=" + Arrays.toString(Arrays.copyOf(GameScene.saveData, 7))
                + "\nrecords=" + Arrays.toString(GameScene.statsRecord) + Arrays.toString(GameScene.monthData);
    }

    /** The run after the restart: the kept record store up to the main menu. */
    public static void main(String[] args) throws Exception {
        try {
            Emulator.launch();
            Emulator.toMainMenu();
            System.out.println(state());
        } finally {
            // The exit sits in finally, so the restarted run ends even when it fails.
            System.exit(0);
        }
    }
}
