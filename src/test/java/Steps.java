import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

/** Moves that several tests share, on top of {@link Emulator}. */
final class Steps {
    /** Emulator.start with a JAD of the test's own (a resource path); stops at the title. */
    static void start(String jad) throws Exception {
        // Deleting MicroEmulator's home folder starts from an empty record store, as on a fresh
        // install.
        Emulator.delete(new File(System.getProperty("user.home"), ".microemulator"));
        // The device is headless and 128x160. File RMS lets restart read the same store from
        // another JVM.
        org.microemu.app.Main.main(new String[] {"--headless", "--usesystemclassloader", "--rms", "file", "--resizableDevice", "128", "160",
                "--propertiesjad", new File(Steps.class.getResource(jad).toURI()).getPath(), "HSpeed"});
        // Start runs on other threads, so this waits for the app host and the first splash.
        Emulator.until("the splash", () -> HSpeed.appHost != null && GameScene.currentScene == -1 && AppHost.screenState == 0, 20000);
        // Each FIRE skips one splash until a scene is entered.
        while (GameScene.currentScene == -1) {
            Emulator.press(Emulator.FIRE);
            Emulator.until("the next splash", () -> AppHost.screenState == 0, 10000);
        }
    }

    /** Waits for a scene to take keys. */
    static void scene(int scene) throws Exception {
        // Screen 9 is the race (see driveLastLap), where the scene does not take menu keys.
        Emulator.until("scene " + scene, () -> GameScene.currentScene == scene && AppHost.screenState == 0 && AppHost.screen != 9, 15000);
    }

    /** A short press a frame later: a screen that does not consume its key leaves a held key to the next screen. */
    static void tap(int key) throws Exception {
        Thread.sleep(150);
        HSpeed.appHost.keyPressed(key);
        HSpeed.appHost.keyReleased(key);
        Thread.sleep(300);
    }

    /** From the main menu, its ring turned to the career, to the career hub, typing the name into the name box. */
    static void toCareer(String name) throws Exception {
        Emulator.press(Emulator.FIRE);
        Emulator.until("the name box", () -> Display.getDisplay(AppHost.midlet).getCurrent() instanceof TextBox, 10000);
        ((TextBox)Display.getDisplay(AppHost.midlet).getCurrent()).setString(name);
        HSpeed.appHost.commandAction(null, null);
        scene(4);
    }

    /** From the main menu through the career hub, named "Ann", to its profile menu. */
    static void toProfile() throws Exception {
        Emulator.press(Emulator.RIGHT);
        toCareer("Ann");
        // Three steps right turn the hub's ring to the profile entry.
        for (int k = 0; k < 3; k++) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        scene(14);
    }

    /** Drives the race that is starting over the line, the lap counter set as if every lap but the last segment was driven; waits for the menus. */
    static void driveLastLap() throws Exception {
        driveLastLap(0, 0);
    }

    /** The same, standing for idleMs of the lap first, with drift bonus points as if the player had drifted. */
    static void driveLastLap(int bonus, int idleMs) throws Exception {
        Emulator.until("the race", () -> AppHost.screen == 9, 10000);
        synchronized (HSpeed.appHost) {
            // This leaves one crossing short of the finish. For example, 20 segments and 3 laps
            // give lap 59.
            GameState.lap = (short)(GameState2.trackSegments * GameState2.lapsTotal - 1);
            GameState2.score = (short)bonus;
        }
        // The lap must be running (phase 2) and idleMs into it before the throttle goes on.
        Emulator.until("the lap to run for " + idleMs + " ms", () -> GameState2.phase == 2 && GameState2.lapTime >= idleMs, 10000);
        // UP held until the finish drives the car over the last line.
        HSpeed.appHost.keyPressed(Emulator.UP);
        Emulator.until("the end of the race", () -> GameState2.finished, 20000);
        HSpeed.appHost.keyReleased(Emulator.UP);
        Emulator.until("the menus", () -> AppHost.screen != 9, 10000);
    }

    /** A private static of the game: what a screen has laid out or a dialog shows. */
    static Object field(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            // The null receiver means only static fields can be read.
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            // A renamed field fails the test instead of reading as null.
            throw new AssertionError(e);
        }
    }

    /** The text of the open dialog, its line breaks as spaces. */
    static String dialog() {
        byte[] b = (byte[])field(AppHost.class, "dialogText");
        // This is null when no dialog is open.
        return b == null ? null : new String(b).replace('\n', ' ');
    }

    /** Runs a main of the tests (e.g. Emulator's) in a JVM of its own on the same record store, stopped after a minute if it hangs; gives what it printed. */
    static String restart(Class<?> main) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        File out = File.createTempFile("restart", ".txt");
        // The same user.home lets the child JVM see the record store this test wrote.
        Process p = new ProcessBuilder(java, "-Djava.awt.headless=true", "-Duser.home=" + System.getProperty("user.home"),
                "-cp", System.getProperty("java.class.path"), main.getName()).redirectErrorStream(true).redirectOutput(out).start();
        // A hung child is killed and waited for, so the output file is complete before it is read.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly().waitFor();
        }
        String s = new String(Files.readAllBytes(out.toPath()));
        out.delete();
        return s;
    }
}
