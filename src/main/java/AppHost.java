/*
 * Runs the game as a MIDP canvas: a thread loop steps one frame at a time, paints it, and routes
 * key presses, dialogs, a name text box, screen changes and SMS offers. run() repeats frame() then
 * repaint(), and both frame() and paint() lock the canvas, so game state never changes while a
 * frame is drawn. Keys land in static arrays that GameScene and the race read during the next
 * frame. A modal dialog stops scene updates until FIRE or a soft key closes it. Callers then read
 * the choice from resultCode. A wipe of horizontal lines, timed by screenState, covers each screen
 * change for three frames.
 */
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;

final class AppHost extends Canvas implements Runnable, CommandListener {
    static final int KEY_UP = 0;
    static final int KEY_DOWN = 1;
    static final int KEY_LEFT = 2;
    static final int KEY_RIGHT = 3;
    /**
     * Per-slot flags read by the game, indexed by keyIndex: 0-3 directions, 4 and 8 number keys, 9
     * FIRE, 10-11 soft keys, 12 star, 13 pound.
     */
    static final boolean[] keyPressed = new boolean[14];
    /**
     * Physical hold state. frame() keeps a keyPressed flag only while the matching keyDown is
     * still true, so a tap shorter than one frame is still seen once.
     */
    private static final boolean[] keyDown = new boolean[14];
    static int keyBrake = KEY_DOWN;
    static int keyAccel = KEY_UP;
    static int keyLeftTurn = KEY_LEFT;
    static int keyRightTurn = KEY_RIGHT;
    static boolean anyKeyPressed;
    static int screenState;
    static byte screen;
    static int commandKind = -1;
    static int resultCode;
    static int nameBoxResult;
    static byte[] typedName;
    static boolean lightTransition;
    static boolean requestRedraw;
    static boolean trackEnabled;
    static int autoScrollDelay;
    static byte[][] textTable;
    static HSpeed midlet;
    static String serviceCode;
    static String serverUrl;
    static String alternateUrl;
    static Image backImage;
    // the host prefix stripped from the JAR URL in Racer.verify is not known: left blank
    static byte[] subPrefixBytes = {};
    static SoundPlayer soundPlayer;
    static final FontRenderer fontRenderer = new FontRenderer();
    static float deltaTime;
    static int frameMs;
    static long lastFrameTime;
    static long currentTime;
    static int elapsedTime;
    static int captureMode;
    static final Matrix4 modelMatrix = new Matrix4();
    static final Matrix4 tempMatrix = new Matrix4();
    private static final Matrix4 savedMatrix = new Matrix4();
    static final float[] cameraValues = new float[16];
    static final Camera camera = new Camera();
    private static final Hashtable properties = new Hashtable();
    private static Graphics graphics;
    private static byte[] dialogText;
    private static byte[] dialogLeft;
    private static byte[] dialogRight;
    private static boolean alertExit;
    private static long lastEffect;
    private static TextBox box;
    private static int boxChars;

    // the camera eye that CameraController.updateCamera hands over each race frame
    static final class Camera {
        float x;
        float y;
        float z;

        void reset() {
            x = y = z = 0F;
        }

        void setPosition(float px, float py, float pz) {
            x = px;
            y = py;
            z = pz;
        }
    }

    /**
     * The only instance serves as the Display target, the TextBox command listener and the thread
     * body, reached through HSpeed.appHost.
     */
    AppHost(HSpeed m) {
        midlet = m;
        // the counters it seeds must stay out of (0, 500) for minutes of play
        soundPlayer = new SoundPlayer(180000);
    }

    /**
     * Splits /text.cc at byte 10 into textTable lines. The index of each line is its line number,
     * so an empty line leaves a null entry instead of shifting the lines after it. Inside a line,
     * '|' becomes a line break for FontRenderer.
     */
    static void prepare() {
        FontRenderer.loadFont("font");
        byte[] b = MathUtil.loadText("/text.cc");
        // n starts at 1 because a file with k newlines has k + 1 lines.
        int n = 1;
        for (int i = 0; i < b.length; i++) {
            if (b[i] == 10) {
                n++;
            }
        }
        textTable = new byte[n][];
        for (int i = 0, s = 0, k = 0; i <= b.length; i++) {
            if (i == b.length || b[i] == 10) {
                if (i > s) {
                    byte[] t = textTable[k] = new byte[i - s];
                    System.arraycopy(b, s, t, 0, t.length);
                    for (int j = 0; j < t.length; j++) {
                        if (t[j] == '|') {
                            t[j] = 10;
                        }
                    }
                }
                k++;
                s = i + 1;
            }
        }
    }

    /**
     * The first synchronized block loads the scene before the loop can paint. Music starts there
     * only when saveData[1] is above zero.
     */
    public void run() {
        synchronized (this) {
            GameScene.load();
            if (GameScene.saveData[1] > 0) {
                startMusic();
            }
        }
        while (!HSpeed.exiting) {
            long t = System.currentTimeMillis();
            if (!HSpeed.paused) {
                synchronized (this) {
                    frame(t);
                }
                repaint();
                serviceRepaints();
            }
            // Sleeps for whatever is left of MathUtil.frameDelay after this frame's work, never
            // less than 10 ms. With a delay of 50 and 35 ms of work the thread sleeps 15 ms. With
            // 45 ms of work it still sleeps 10.
            t += MathUtil.frameDelay - System.currentTimeMillis();
            MathUtil.delay(t > 10 ? (int)t : 10);
        }
    }

    private void frame(long t) {
        currentTime = t;
        // The first frame, and any frame after goTo resets lastFrameTime, counts as 1 ms. The
        // clamp below caps a long stall at 200 ms, so physics never gets a huge step after a pause
        // or a load.
        frameMs = lastFrameTime == 0 ? 1 : (int)(t - lastFrameTime);
        if (frameMs < 1) {
            frameMs = 1;
        } else if (frameMs > 200) {
            frameMs = 200;
        }
        lastFrameTime = t;
        elapsedTime += frameMs;
        deltaTime = frameMs / 1000F;
        soundPlayer.tick();
        CameraController.tickCooldown(this);
        int r = TimeStamp.remainingTime;
        // a started trial: the markers 0x7F7F7F7D..0x7FFFFFFF lie above it
        if (r > 0 && r < 2139062141) {
            // The counter stops at zero. goTo treats zero or below as an expired trial.
            if ((r -= frameMs) < 0) {
                r = 0;
            }
            TimeStamp.remainingTime = r;
            // Mirrors the counter into saveData[17..20], most significant byte first, so the next
            // save keeps the time left.
            GameScene.saveData[20] = (byte)r;
            GameScene.saveData[19] = (byte)(r >>> 8);
            GameScene.saveData[18] = (byte)(r >>> 16);
            GameScene.saveData[17] = (byte)(r >>> 24);
        }
        captureMode = GameScene.currentScene == 5 ? 1 : 0;
        // While a dialog is open neither the race nor the scene advances, and keyPressed is left
        // alone.
        if (dialogText == null) {
            if (screen == 9) {
                GameState2.runFrame();
            } else {
                GameScene.update();
            }
            for (int i = 0; i < 14; i++) {
                // During a wipe every key flag is cleared, so input made while the screen changes
                // is dropped.
                if (!keyDown[i] || screenState > 0) {
                    keyPressed[i] = false;
                }
            }
        }
        if (screenState > 0) {
            screenState--;
        }
    }

    /**
     * Draws nothing until GameScene has begun initialising.
     */
    protected synchronized void paint(Graphics g) {
        if (GameScene.initStage == 0) {
            return;
        }
        graphics = g;
        if (screen == 9) {
            GameState2.drawRace(g);
        } else {
            if (GameScene.currentScene == 5) {
                g.setColor(0);
                g.fillRect(0, 0, 128, 160);
                MathUtil.drawIcon(g, 1, 8, 152, 3);
                MathUtil.drawIcon(g, 0, 120, 152, 3);
            }
            // GameScene.paint may change the shared modelMatrix. The saved copy puts it back so
            // frame logic sees the value it had before painting.
            savedMatrix.set(modelMatrix);
            GameScene.paint(g);
            modelMatrix.set(savedMatrix);
        }
        if (screenState != 0) {
            g.setColor(lightTransition ? -1 : 0);
            // Line spacing is 4 - screenState: every row at 3, every second row at 2, every third
            // row at 1. The cover thins out until screenState reaches 0 and no lines are drawn.
            for (int y = 0; y < 160; y += 4 - screenState) {
                g.drawLine(0, y, 127, y);
            }
        }
        if (dialogText != null) {
            FontRenderer.setSourceBytes(dialogText);
            // The box is the text height plus 8 px of padding, centred on row 80 of the 160-row
            // screen. A second black strip at the bottom holds the soft-key labels.
            int h = FontRenderer.measureHeight(0) + 8;
            int y = 80 - h / 2;
            g.setColor(0);
            g.fillRect(4, y, 120, h);
            g.fillRect(0, 146, 128, 14);
            g.setColor(-1);
            g.drawRect(4, y, 119, h);
            FontRenderer.drawLines(g, 64, y + 4, 0, 0, 1);
            if (dialogLeft != null) {
                FontRenderer.setSourceBytes(dialogLeft);
                FontRenderer.drawLines(g, 3, 155 - FontRenderer.lineHeight[0], 1, 0, 0);
            }
            FontRenderer.setSourceBytes(dialogRight);
            FontRenderer.drawLines(g, 125, 155 - FontRenderer.lineHeight[0], 1, 0, 2);
        }
    }

    /**
     * Maps a key code to a slot in the key arrays, or -1 to ignore the key. The explicit codes are
     * checked before getGameAction, so these keys never reach the game-action mapping.
     */
    private int keyIndex(int code) {
        switch (code) {
            case -6:
                return 10;
            case -7:
                return 11;
            case KEY_NUM4:
                return 4;
            case KEY_NUM8:
                return 8;
            case KEY_STAR:
                return 12;
            case KEY_POUND:
                return 13;
        }
        switch (getGameAction(code)) {
            case UP:
                return KEY_UP;
            case DOWN:
                return KEY_DOWN;
            case LEFT:
                return KEY_LEFT;
            case RIGHT:
                return KEY_RIGHT;
            case FIRE:
                return 9;
        }
        return -1;
    }

    protected void keyPressed(int code) {
        int k = keyIndex(code);
        if (k < 0) {
            return;
        }
        if (dialogText != null) {
            // Only FIRE and the two soft keys close a dialog.
            if (k >= 9 && k <= 11) {
                dialogText = null;
                // A negative kind is a notice and leaves no answer. If goTo(11) has set alertExit,
                // closing it ends the game.
                if (commandKind < 0) {
                    clearPending();
                    if (alertExit) {
                        goTo((byte)10);
                    }
                } else {
                    // 2 for the right soft key or a one-button dialog, otherwise 1. FIRE with a
                    // left label counts as the left choice.
                    resultCode = k == 11 || dialogLeft == null ? 2 : 1;
                }
            }
        } else if (screenState == 0) {
            keyPressed[k] = keyDown[k] = true;
            anyKeyPressed = true;
        }
    }

    protected void keyReleased(int code) {
        int k = keyIndex(code);
        if (k >= 0) {
            keyDown[k] = false;
        }
    }

    protected void hideNotify() {
        // box is non-null while the name TextBox is on screen. Hiding the canvas for it must not
        // pause the game.
        if (box == null) {
            midlet.pauseApp();
        }
    }

    protected void showNotify() {
        HSpeed.resumeGame();
    }

    public void commandAction(Command c, Displayable d) {
        // Pads the entry with spaces to the requested width, so typedName always holds boxChars
        // characters for any shorter input.
        StringBuffer s = new StringBuffer(box.getString());
        while (s.length() < boxChars) {
            s.append(' ');
        }
        typedName = MathUtil.encodeString(s.toString());
        nameBoxResult = 1;
    }

    static void consumeInput() {
        for (int i = 0; i < 14; i++) {
            keyPressed[i] = false;
        }
        anyKeyPressed = false;
    }

    /**
     * kind goes to commandKind: negative kinds are notices, other kinds wait for resultCode to
     * become 1 or 2.
     */
    static void showDialog(int kind, byte[] text, byte[] leftLabel, byte[] rightLabel) {
        commandKind = kind;
        resultCode = 0;
        dialogLeft = leftLabel;
        dialogRight = rightLabel;
        // break the text into lines that fit the box
        byte[] b = new byte[text.length];
        System.arraycopy(text, 0, b, 0, b.length);
        FontRenderer.setSourceBytes(b);
        for (int i = 0, space = -1; i <= b.length; i++) {
            if (i == b.length || b[i] == 32) {
                FontRenderer.textLength = i;
                // Greedy wrapping. At each space, or at the end, the text up to that point is
                // measured. If it is wider than 112 px, the previous space becomes a line break,
                // so a word that would overflow starts the next line.
                if (space >= 0 && FontRenderer.measureWidth(0) > 112) {
                    b[space] = 10;
                }
                space = i;
            }
        }
        dialogText = b;
        // Clears the key flags so the press that opened the dialog is not also acted on by the
        // game.
        consumeInput();
    }

    static void clearPending() {
        commandKind = -1;
        resultCode = 0;
    }

    static void showInputDialog(int kind, int maxChars, byte[] title, String initial) {
        boxChars = maxChars;
        // initial is trimmed because commandAction pads names with spaces, and the padding must
        // not appear as typed text.
        box = new TextBox(new String(title), initial.trim(), maxChars, TextField.ANY);
        box.addCommand(new Command(new String(textTable[100]), Command.OK, 1));
        box.setCommandListener(HSpeed.appHost);
        Display.getDisplay(midlet).setCurrent(box);
    }

    static void releaseInput() {
        nameBoxResult = 0;
        // box is cleared before the canvas comes back, so a later hideNotify pauses the game
        // again.
        box = null;
        Display.getDisplay(midlet).setCurrent(HSpeed.appHost);
    }

    static void drawBackground(int y) {
        graphics.drawImage(backImage, 0, y, 0);
    }

    static void refreshScreen() {
        Display.getDisplay(midlet).setCurrent(HSpeed.appHost);
        HSpeed.appHost.repaint();
    }

    static String readProperty(String key) {
        // Values set at run time through writeProperty override the application descriptor.
        String v = (String)properties.get(key);
        return v != null ? v : midlet.getAppProperty(key);
    }

    static void writeProperty(String key, String value) {
        properties.put(key, value);
    }

    static void saveRecord(byte[] data, int recordId) {
        // Each call opens and closes storage around its single write.
        MathUtil.openStorage();
        MathUtil.saveRecord(data, recordId);
        MathUtil.closeStorage();
    }

    // negative only when the property holds the value that GameScene.cache keeps for it
    static int computeCode(String property, int seed) {
        // The code is 120000 + seed * 16: seed 3 gives 120048, or -120048 on a match. A missing
        // property or cache entry throws and leaves it positive.
        int code = 120000 + seed * 16;
        try {
            if (midlet.getAppProperty(property).equals(new String(CameraController.parseHex((String)GameScene.cache.get(property), seed, false)))) {
                code = -code;
            }
        } catch (Exception e) {
        }
        return code;
    }

    static void triggerEffect() {
        // Vibrates only when option saveData[5] is on, and at most once per 1000 ms of frame time.
        if (GameScene.saveData[5] != 0 && currentTime - lastEffect > 1000) {
            lastEffect = currentTime;
            midlet.vibrate();
        }
    }

    static void reportError(boolean fatal, String code) {
        Alert a = new Alert(null, code, null, AlertType.ERROR);
        a.setTimeout(Alert.FOREVER);
        Display.getDisplay(midlet).setCurrent(a);
        if (fatal) {
            // Setting exiting ends the run() loop after the current frame.
            HSpeed.exiting = true;
        }
    }

    private static void startMusic() {
        soundPlayer.load("/music.mid", 0, -1);
        soundPlayer.play(5, 0, -1, -1);
    }

    static void goTo(byte code) {
        switch (code) {
            // 4 and 9 enter the race as screen 9, unless the trial time has run out. In that case
            // the scene reloads behind a wipe and an expired notice is shown instead.
            case 4:
            case 9:
                if (TimeStamp.remainingTime <= 0) {
                    screenState = 3;
                    GameScene.load();
                    showDialog(-2, textTable[137], null, textTable[100]);
                    return;
                }
                if (GameScene.saveData[1] == 2 && GameScene.saveData[14] > 0) {
                    // Loads /mw into sound slot 1 only when saveData[1] is 2 and saveData[14] is
                    // set.
                    soundPlayer.load("/mw", 1, 1);
                }
                // Zeroing lastFrameTime makes the first race frame count 1 ms instead of the time
                // spent loading.
                lastFrameTime = 0L;
                screen = 9;
                return;
            case 10:
                HSpeed.exiting = true;
                midlet.exitGame();
                return;
            case 11:
                // Defers the exit until the next notice dialog is dismissed.
                alertExit = true;
                return;
            case 75:
            case 98:
                // commandKind stays -3 while this notice is open, so repeated requests do not
                // reopen it.
                if (commandKind != -3) {
                    showDialog(-3, textTable[138], null, textTable[100]);
                }
        }
    }

    static void switchScreen(byte s, boolean withTransition) {
        if (withTransition) {
            screenState = 3;
        }
        switch (s) {
            case 5:
                GameScene.load();
                break;
            case 7:
                startMusic();
                break;
            case 10:
                // Coming from a menu clears the quick-race flag. Coming from the race restarts the
                // menu music when music is on and the player's current sound kind is not 0.
                if (screen != 9) {
                    Assets.quickRace = false;
                } else if (GameScene.saveData[1] > 0 && soundPlayer.kind != 0) {
                    startMusic();
                }
                GameScene.load();
                break;
            case 11:
                // erase the progress: the options and the trial stay
                MathUtil.closeStorage();
                MathUtil.clearStorage();
                byte[] e = MathUtil.encodeInt(GameScene.sessionSeed);
                MathUtil.openStorage();
                // The new record 5 starts with byte 85, then the four bytes of the session seed,
                // then two zeros. saveData is written back as record 1, so the settings survive
                // the wipe.
                MathUtil.saveRecord(new byte[] {85, e[0], e[1], e[2], e[3], 0, 0}, 5);
                MathUtil.saveRecord(GameScene.saveData, 1);
                MathUtil.closeStorage();
                GameScene.unlockMask = 0;
                GameScene.avatar = null;
                GameScene.avatarReady = false;
                GameScene.initStage = 0;
                GameScene.load();
                // the menus' images, not the title's, as on leaving the title
                GameScene.menuBackground = GameScene.menuRing = null;
                GameScene.load();
                break;
            case 13:
                int m = GameScene.menuCursor;
                // menuCursor 0 or 1 shows month scores of entries 1-5 or 6-10. 2 shows run totals
                // of all ten. 3 and up show the details of entry m - 2, so cursor 4 shows entry 2.
                if (m < 2) {
                    recordPage(m * 5 + 1, m * 5 + 5, true);
                } else if (m == 2) {
                    recordPage(1, 10, false);
                } else {
                    recordPage(m - 2, m - 2, false);
                }
                break;
            case 14:
                recordPage(1, 10, true);
                GameScene.menuCursor = 2;
                GameScene.currentScene = 13;
                break;
            case 15:
                // /storyN.cc: byte 0 = nextAction, then the page text
                byte[] b = MathUtil.loadText("/story" + GameScene.eventFlags[0] + ".cc");
                GameScene.renderMode = 2;
                GameScene.nextAction = b[0];
                FontRenderer.layoutParagraphs("story", 127, 160, 159, 97, b, 0, 1);
                // A negative delay holds the story page for 2000 ms before automatic scrolling
                // starts.
                autoScrollDelay = -2000;
                GameScene.currentScene = 12;
                break;
            case 16:
            case 17:
            case 18:
                if (sendMessage()) {
                    if (s == 16) {
                        GameScene.eventFlags[2] = 1;
                        saveRecord(GameScene.eventFlags, 8);
                        switchScreen((byte)14, true);
                    } else if (s == 18) {
                        // 0xFFFFF sets all 20 low bits of unlockMask, and the mask is stored as
                        // record 9.
                        saveRecord(MathUtil.encodeInt(GameScene.unlockMask = 0xFFFFF), 9);
                    }
                } else {
                    showDialog(s == 16 ? 4 : -2, textTable[118], null, textTable[100]);
                }
                // The offer is dropped whether the message was sent or not.
                GameScene.pendingParams = null;
        }
        screen = s;
    }

    // the records (first..last = track * 5 + class) as a text page for scene 13
    private static void recordPage(int first, int last, boolean month) {
        FontRenderer.clear();
        for (int k = first; k <= last; k++) {
            byte[] r = GameScene.statsRecord;
            int i = 3 + (k - 1) * 7;
            if (first == last) {
                for (int j = 1; j < 6; j += 2) {
                    FontRenderer.appendBytes(textTable[j == 1 ? 52 : j == 3 ? 53 : 85]);
                    FontRenderer.appendString(": ");
                    FontRenderer.appendInt(MathUtil.toUnsigned(r[i + j]));
                    FontRenderer.appendChar('\n');
                }
            } else {
                // A span of five uses label 92. Other spans label each line by its block of five,
                // and " n: " numbers entries 1-5 within the block.
                FontRenderer.appendBytes(textTable[last - first == 4 ? 92 : 109 + (k - 1) / 5]);
                FontRenderer.appendString(" " + ((k - 1) % 5 + 1) + ": ");
                FontRenderer.appendInt(month ? MathUtil.packShort(GameScene.monthData[2 * k - 1], GameScene.monthData[2 * k]) : MathUtil.toUnsigned(r[i + 1]) + MathUtil.toUnsigned(r[i + 3]) + MathUtil.toUnsigned(r[i + 5]));
                FontRenderer.appendChar('\n');
            }
        }
        // Only the used part of the FontRenderer buffer is copied out for the page layout.
        byte[] t = new byte[FontRenderer.textLength];
        System.arraycopy(FontRenderer.getTextBytes(), 0, t, 0, t.length);
        FontRenderer.layoutBytes("records", 127, 129, 159, 97, t, 0);
    }

    // a premium SMS of the offer in GameScene.pendingParams: [2] number, [3] text
    private static boolean sendMessage() {
        // Returns false on any exception, for example when SMS is unavailable or the send is
        // refused.
        try {
            MessageConnection c = (MessageConnection)Connector.open("sms://" + GameScene.pendingParams[2]);
            javax.wireless.messaging.TextMessage msg = (javax.wireless.messaging.TextMessage)c.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(GameScene.pendingParams[3]);
            c.send(msg);
            c.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
