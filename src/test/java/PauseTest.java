/*
 * Starts a quick race and waits until it runs, with the lap time counting and music playing. It
 * then hides the game canvas by showing a Form, as an incoming call would. The pause flag must be
 * set, the music must stop and lapTime must hold still; showing the canvas again must clear the
 * pause and restart the same Player. A fresh countdown (phase 1) must run before the lap time
 * passes its old value.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

/** Hiding the canvas pauses the sound and the race; showing it again resumes both. */
public class PauseTest {
    @Test
    public void hidingTheCanvasPausesSoundAndRaceAndShowingItResumes() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.press(Emulator.FIRE);
        Emulator.until("quick race set-up", () -> GameScene.currentScene == 2 && AppHost.screenState == 0, 5000);
        Emulator.press(Emulator.FIRE);
        Emulator.until("the race to run", () -> AppHost.screen == 9 && GameState2.phase == 2 && GameState2.lapTime > 0, 30000);
        // The Player is captured once, so the later checks are on this same Player.
        Player music = AppHost.soundPlayer.player;
        assertEquals(Player.STARTED, music.getState());

        Display display = Display.getDisplay(AppHost.midlet);
        display.setCurrent(new Form("call"));
        Emulator.until("the pause", () -> HSpeed.paused, 2000);
        assertNotEquals("music stopped", Player.STARTED, music.getState());
        int lapTime = GameState2.lapTime;
        // Half a second in which a running race would have moved lapTime on.
        Thread.sleep(500);
        assertEquals("the race stands still", lapTime, GameState2.lapTime);

        display.setCurrent(HSpeed.appHost);
        Emulator.until("the resume", () -> !HSpeed.paused, 2000);
        Emulator.until("music again", () -> music.getState() == Player.STARTED, 2000);
        Emulator.until("a new countdown", () -> GameState2.phase == 1, 2000);
        Emulator.until("the race to go on", () -> GameState2.phase == 2 && GameState2.lapTime > lapTime, 6000);
    }
}
