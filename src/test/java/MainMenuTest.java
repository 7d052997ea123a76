/*
 * Starts from a JAD that gives a web address and records the text of every message the emulator
 * reports, then walks the main menu's ring. Back must open and close the exit dialog. Each sector
 * is then opened in turn: scene 2, the new-career name box leading to the career hub, scene 3, the
 * web link, scene 6 and the exit dialog. The helpers opens and back press a key and then wait for
 * both the expected scene and screenState 0 before the next key is sent.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Left/right turn the main menu's ring, select opens each sector (web with a JAD that gives the address), back asks to exit. */
public class MainMenuTest {
    @Test
    public void ringTurnsAndSelectOpensEachSectorAndBackAsksToExit() throws Exception {
        StringBuffer requests = new StringBuffer();
        // Each message text is appended, so the web step can check that the last text ends with
        // the address from the JAD.
        Message.addListener((level, title, text, e) -> requests.append(text));
        Steps.start("/web.jad");
        Emulator.toMainMenu();
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("back opens the exit dialog", 0, AppHost.commandKind);
        Emulator.press(Emulator.SOFT_RIGHT);
        // The test treats commandKind -1 as meaning no dialog is showing.
        Emulator.until("'no' to close the dialog", () -> AppHost.commandKind == -1, 2000);
        assertFalse(HSpeed.exiting);

        // The ring starts on the first sector, scene 2; each RIGHT that follows turns it one
        // sector on.
        opens(2);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        Emulator.until("the name box of a new career", () -> current() instanceof TextBox, 5000);
        ((TextBox)current()).setString("Ann");
        // commandAction is called directly with an OK command, in place of a soft key press on the
        // TextBox.
        HSpeed.appHost.commandAction(new Command("OK", Command.OK, 1), current());
        Emulator.until("the career hub", () -> GameScene.currentScene == 4 && AppHost.screenState == 0, 10000);
        back();
        Emulator.press(Emulator.RIGHT);
        opens(3);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        // commandKind 7 is the confirmation for the web link; SOFT_LEFT accepts it and SOFT_RIGHT
        // declines the other dialogs.
        assertEquals("the fourth sector is the web link", 7, AppHost.commandKind);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.until("yes to hand the address to the phone", () -> requests.toString().endsWith("http://localhost/"), 2000);
        Emulator.press(Emulator.RIGHT);
        opens(6);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertEquals("the exit sector asks to exit", 0, AppHost.commandKind);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until("the dialog to close", () -> AppHost.commandKind == -1, 2000);

        // RIGHT from the exit sector wraps to the first sector, which opens scene 2 again, so the
        // ring has six sectors; LEFT from there wraps back to exit.
        Emulator.press(Emulator.RIGHT);
        opens(2);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        assertEquals("left from the first sector wraps to exit", 0, AppHost.commandKind);
    }

    private static Displayable current() {
        return Display.getDisplay(AppHost.midlet).getCurrent();
    }

    private static void opens(int scene) throws Exception {
        Emulator.press(Emulator.FIRE);
        // The scene number alone is not enough; the helper also waits for screenState 0 before
        // going on.
        Emulator.until("scene " + scene, () -> GameScene.currentScene == scene && AppHost.screenState == 0, 5000);
        back();
    }

    private static void back() throws Exception {
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until("the main menu", () -> GameScene.currentScene == 1 && AppHost.screenState == 0, 5000);
    }
}
