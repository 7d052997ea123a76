import java.io.File;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Starts HSpeed headless in MicroEmulator, in this JVM, and drives it with keys through AppHost. */
final class Emulator {
    /**
     * The key codes keyPressed receives here for the arrows, fire and the soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Starts the MIDlet on a fresh record store and waits for the title screen. */
    static void start() throws Exception {
        // Removing this folder removes the file-based record store, so every start begins without
        // saved data.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        launch();
    }

    /** Starts the MIDlet on the record store that an earlier start left. */
    static void launch() throws Exception {
        // The 128x160 device matches the screenshot size. The system class loader makes the
        // MIDlet's statics the ones the tests read.
        org.microemu.app.Main.main(new String[] {"--headless", "--usesystemclassloader", "--rms", "file",
                "--resizableDevice", "128", "160", "--propertiesjad", "hspeed.jad", "HSpeed"});
        until("the splash", () -> HSpeed.appHost != null && GameScene.currentScene == -1 && AppHost.screenState == 0, 20000);
        // Each fire skips one splash, and the next press waits for the screen to settle.
        while (GameScene.currentScene == -1) {
            press(FIRE);
            until("the next splash", () -> AppHost.screenState == 0, 10000);
        }
        until("the title", () -> GameScene.currentScene == 0 && AppHost.screenState == 0, 20000);
    }

    /** From the title to the main menu. */
    static void toMainMenu() throws Exception {
        until("the title to take keys", () -> GameScene.currentScene == 0 && AppHost.screenState == 0, 20000);
        Thread.sleep(1500);
        press(FIRE);
        until("the main menu", () -> GameScene.currentScene == 1 && AppHost.screenState == 0, 20000);
    }

    static void press(int keyCode) throws Exception {
        // The 250 ms holds give the game loop frames to see both the press and the release.
        HSpeed.appHost.keyPressed(keyCode);
        Thread.sleep(250);
        HSpeed.appHost.keyReleased(keyCode);
        Thread.sleep(250);
    }

    /** Holds a key for a while, as a driver does. */
    static void hold(int keyCode, long ms) throws Exception {
        HSpeed.appHost.keyPressed(keyCode);
        Thread.sleep(ms);
        HSpeed.appHost.keyReleased(keyCode);
    }

    static void until(String what, BooleanSupplier condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (scene " + GameScene.currentScene
                        + ", screen " + AppHost.screen + ")");
            }
            Thread.sleep(50);
        }
    }

    /** What the canvas shows now, as 128x160 RGB pixels. */
    static int[] screenshot() {
        Image image = Image.createImage(128, 160);
        Graphics g = image.getGraphics();
        // Painted under the same lock the tests hold while changing state.
        synchronized (HSpeed.appHost) {
            HSpeed.appHost.paint(g);
        }
        int[] rgb = new int[128 * 160];
        image.getRGB(rgb, 0, 128, 0, 0, 128, 160);
        return rgb;
    }

    /** Number of distinct colours in a screenshot region: more than a few means text or images are drawn. */
    static int colours(int[] rgb, int x, int y, int w, int h) {
        java.util.HashSet<Integer> seen = new java.util.HashSet<>();
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                seen.add(rgb[j * 128 + i] & 0xFFFFFF);
            }
        }
        return seen.size();
    }

    /** The second run of {@link Steps#restart}: starts on the kept store, reaches the main menu, prints the saved state. */
    public static void main(String[] args) throws Exception {
        launch();
        toMainMenu();
        System.out.println("money=" + MathUtil.packShort(GameScene.profileData[3], GameScene.profileData[4]));
        System.out.println("name=" + new String(GameScene.playerName).trim());
        System.out.println("options=" + GameScene.saveData[0] + "," + GameScene.saveData[1] + "," + GameScene.saveData[4]);
        System.out.println("trial=" + TimeStamp.remainingTime);
        System.out.println("owned=" + GameScene.wonEvents[0]);
        System.exit(0);
    }

    static void delete(File f) {
        // listFiles returns null for a plain or missing file, which ends the recursion there.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
