/*
 * Sets the property that says video capture is supported, then makes a career. The name box must
 * not pause the game, and OK must save the name as block 6 and return to the canvas with the photo
 * prompt (commandKind 1). Accepting opens the viewfinder (scene 5), where FIRE with no camera ends
 * at the career hub. The hub must show the default avatar, with no photo flag and no block 2.
 * Three RIGHTs in the hub open the profile menu, whose cursor must start on row 1.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** The name box saves a name that the career hub shows; the photo prompt ends on the default avatar; the profile menu opens. */
public class ProfileTest {
    @Test
    public void nameIsSavedAndShownPhotoFallsBackToDefaultAvatarAndProfileMenuOpens() throws Exception {
        System.setProperty("supports.video.capture", "true"); // the phone says it has a camera; MicroEmulator gives none
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        Display display = Display.getDisplay(AppHost.midlet);
        Emulator.until("the name box", () -> display.getCurrent() instanceof TextBox, 5000);
        // The short wait gives a pause, should the name box cause one, time to show before it is
        // checked.
        Thread.sleep(300);
        assertFalse("the name box does not pause the game", HSpeed.paused);
        ((TextBox)display.getCurrent()).setString("Ann");
        HSpeed.appHost.commandAction(new Command("OK", Command.OK, 1), display.getCurrent());
        Emulator.until("the photo prompt", () -> AppHost.commandKind == 1, 5000);
        assertSame(HSpeed.appHost, display.getCurrent());
        assertEquals("Ann", new String(GameScene.playerName).trim());
        MathUtil.openStorage();
        assertArrayEquals("the name is saved", GameScene.playerName, MathUtil.loadBlock(6));
        MathUtil.closeStorage();

        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.until("the viewfinder", () -> GameScene.currentScene == 5, 5000);
        Emulator.press(Emulator.FIRE);
        Emulator.until("the career hub", () -> GameScene.currentScene == 4 && AppHost.screenState == 0, 10000);
        // The images are compared pixel by pixel through rgb, since two Image objects are not
        // equal just for holding the same picture.
        assertArrayEquals("the default avatar", rgb(MathUtil.loadImage("/avatar.cc")), rgb(GameScene.avatar));
        assertFalse("no photo taken", GameScene.avatarReady);
        MathUtil.openStorage();
        assertNull("no photo saved", MathUtil.loadBlock(2));
        MathUtil.closeStorage();
        // More than one colour in that area means the name was drawn there.
        assertTrue("the hub shows the name", Emulator.colours(Emulator.screenshot(), 38, 4, 40, 8) > 1);

        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.until("the profile menu", () -> GameScene.currentScene == 14 && AppHost.screenState == 0, 5000);
        assertEquals("on the photo row (no records row without SS)", 1, GameScene.menuCursor);
    }

    private static int[] rgb(Image image) {
        // One int per pixel, row after row; the scan length equals the width, so the rows lie back
        // to back.
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }
}
