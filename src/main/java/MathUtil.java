/*
 * Static helpers shared by the game: a record store opened on demand and kept until closed,
 * resource loading for text, images and the event table, byte packing and a code-page conversion
 * for text, URL and string helpers, a CRC-32 whose state carries over between calls, and float
 * math for angles and vectors. Storage calls need openStorage first, since loadBlock and
 * saveRecord use the open store. closeStorage drops that store, so the next openStorage opens it
 * again. Storage and loading failures are swallowed: reads return null and writes do nothing.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class MathUtil {
    static final float PI = 3.1415927f;
    private static final float EPSILON = 0.0001f;
    /**
     * toByte looks up chars of 128 and above here: one found at index i becomes byte 128 + i, so
     * the order of this table fixes the byte codes from 128 upward.
     */
    private static final String CP1250 = "\u20AC\u0081\u201A\u0083\u201E\u2026\u2020\u2021\u0088\u2030\u0160\u2039\u015A\u0164\u017D\u0179\u0090\u2018\u2019\u201C\u201D\u2022\u2013\u2014\u0098\u2122\u0161\u203A\u015B\u0165\u017E\u017A\u00A0\u02C7\u02D8\u0141\u00A4\u0104\u00A6\u00A7\u00A8\u00A9\u015E\u00AB\u00AC\u00AD\u00AE\u017B\u00B0\u00B1\u02DB\u0142\u00B4\u00B5\u00B6\u00B7\u00B8\u0105\u015F\u00BB\u013D\u02DD\u013E\u017C\u0154\u00C1\u00C2\u0102\u00C4\u0139\u0106\u00C7\u010C\u00C9\u0118\u00CB\u011A\u00CD\u00CE\u010E\u0110\u0143\u0147\u00D3\u00D4\u0150\u00D6\u00D7\u0158\u016E\u00DA\u0170\u00DC\u00DD\u0162\u00DF\u0155\u00E1\u00E2\u0103\u00E4\u013A\u0107\u00E7\u010D\u00E9\u0119\u00EB\u011B\u00ED\u00EE\u010F\u0111\u0144\u0148\u00F3\u00F4\u0151\u00F6\u00F7\u0159\u016F\u00FA\u0171\u00FC\u00FD\u0163\u02D9";

    static Random random;
    static Random altRandom;
    static int[] imageSlots = new int[4];
    static int screenWidth;
    static int seedOffset;
    static int frameDelay;
    /**
     * storeBytes keeps the caller's array itself, so later changes to that array show here.
     */
    static byte[] storedBytes;
    private static RecordStore store;
    private static Image icons;
    /**
     * Running CRC-32 register shared by every hashString call; -1 is the start value that
     * resetHash restores.
     */
    private static int crc = -1;

    /**
     * The store is opened or created only when none is open. A failed open leaves store null, and
     * later storage calls then fail inside their own catch blocks.
     */
    static void openStorage() {
        if (store == null) {
            try {
                store = RecordStore.openRecordStore("hs", true);
            } catch (Exception e) {
            }
        }
    }

    static void closeStorage() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
        // Cleared even when closing failed, so the next openStorage opens the store again.
        store = null;
    }

    static void clearStorage() {
        try {
            RecordStore.deleteRecordStore("hs");
        } catch (Exception e) {
        }
    }

    static byte[] loadBlock(int id) {
        try {
            return store.getRecord(id);
        } catch (Exception e) {
            return null;
        }
    }

    static void saveRecord(byte[] data, int id) {
        try {
            // Record ids are handed out in order, so empty records are added until id exists and
            // setRecord can replace it. On a new store with id 3, records 1, 2 and 3 are added
            // first.
            while (store.getNextRecordID() <= id) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
        }
    }

    static void flushState() {
        openStorage();
        saveRecord(GameScene.saveData, 1);
        closeStorage();
    }

    static void storeBytes(byte[] body) {
        storedBytes = body;
    }

    static int packInt(byte b0, byte b1, byte b2, byte b3) {
        // b0 needs no mask because the shift by 24 pushes its sign bits out; the other bytes are
        // masked so sign extension does not spill into higher bytes. For example, bytes 0x00,
        // 0x00, 0x0C, 0x63 give 0x0C63, the inverse of encodeInt.
        return b0 << 24 | (b1 & 255) << 16 | (b2 & 255) << 8 | b3 & 255;
    }

    static byte[] encodeInt(int v) {
        return new byte[] {(byte)(v >>> 24), (byte)(v >>> 16), (byte)(v >>> 8), (byte)v};
    }

    static short packShort(byte hi, byte lo) {
        return (short)(hi << 8 | lo & 255);
    }

    static byte shortPart(short v, int i) {
        // An i of 0 gives the high byte and any other i gives the low byte, so
        // packShort(shortPart(v, 0), shortPart(v, 1)) returns v.
        return (byte)(i == 0 ? v >> 8 : v);
    }

    static int toUnsigned(byte b) {
        return b & 255;
    }

    static int bitMask(int bit) {
        return 1 << bit;
    }

    static byte toByte(char c) {
        // ASCII chars pass straight through. A char outside ASCII that is not in the table keeps
        // only its low 8 bits in the cast.
        int i = c < 128 ? -1 : CP1250.indexOf(c);
        return (byte)(i < 0 ? c : 128 + i);
    }

    static int toTextIndex(int id) {
        return id & 255;
    }

    static InputStream openStream(String path) {
        return MathUtil.class.getResourceAsStream(path);
    }

    static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] loadText(String path) {
        try {
            InputStream in = openStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            // The whole resource is read in 256-byte steps until read reports end of stream. A
            // missing resource gives a null stream, and the method returns null.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Layout: one byte giving the category count; then, for each category, one byte that times 5
     * gives its row count; then, for each row, an unsigned 16-bit length followed by that many
     * bytes. A zero length leaves the row null. A truncated or missing file returns null for the
     * whole table.
     */
    static byte[][][] loadEventTable() {
        try {
            DataInputStream in = new DataInputStream(openStream("/items.cc"));
            byte[][][] table = new byte[in.read()][][];
            for (int c = 0; c < table.length; c++) {
                table[c] = new byte[in.read() * 5][];
                for (int r = 0; r < table[c].length; r++) {
                    int n = in.readUnsignedShort();
                    if (n > 0) {
                        in.readFully(table[c][r] = new byte[n]);
                    }
                }
            }
            in.close();
            return table;
        } catch (Exception e) {
            return null;
        }
    }

    static void drawIcon(Graphics g, int icon, int x, int y, int anchor) {
        if (icons == null) {
            icons = loadImage("/icons.cc");
        }
        // The icon sheet is a strip of 12x12 cells, so icon 3 starts at x 36. The sheet loads on
        // first use, and again after releaseTables.
        g.drawRegion(icons, icon * 12, 0, 12, 12, 0, x, y, anchor);
    }

    static void releaseTables() {
        icons = null;
    }

    static byte[] encodeString(String s) {
        // A null string gives an empty array.
        int n = s == null ? 0 : s.length();
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = toByte(s.charAt(i));
        }
        return b;
    }

    static String encodeUrl(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Control chars, space, chars above '~' and the listed characters are escaped; all
            // others are copied.
            if (c <= ' ' || c > '~' || "\"#%<>\\^`{|}".indexOf(c) >= 0) {
                // The OR with 256 forces three hex digits, so substring(1) keeps exactly two, with
                // any leading zero. A space, 0x20, becomes 0x120 and then %20. Non-ASCII chars are
                // escaped as their toByte code.
                b.append('%').append(Integer.toHexString(toByte(c) & 255 | 256).substring(1));
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    static String[] splitString(String s, char sep) {
        if (s == null) {
            return null;
        }
        Vector parts = new Vector();
        int start = 0;
        // Empty parts are kept, so "a,,b" gives a, an empty string and b. A string without the
        // separator gives one part.
        for (int end; (end = s.indexOf(sep, start)) >= 0; start = end + 1) {
            parts.addElement(s.substring(start, end));
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Appends m:ss to FontRenderer's text. Minutes are not wrapped, so 125000 ms gives 2:05.
     */
    static void appendFormatted(int ms) {
        int s = ms / 1000 % 60;
        FontRenderer.appendInt(ms / 60000);
        FontRenderer.appendChar(':');
        if (s < 10) {
            FontRenderer.appendChar('0');
        }
        FontRenderer.appendInt(s);
    }

    static int decodeGoal(int v) {
        // Negative values are read as their low byte, so -1 becomes 255; other values pass
        // unchanged.
        return v < 0 ? v & 255 : v;
    }

    /**
     * Reflected CRC-32 over the low 8 bits of each char. crc is not reset here, so without
     * resetHash the result continues the previous hash. The return value is the complement of the
     * register as an unsigned 32-bit number.
     */
    static long hashString(String s) {
        for (int i = 0; i < s.length(); i++) {
            crc ^= s.charAt(i) & 255;
            for (int k = 0; k < 8; k++) {
                crc = crc >>> 1 ^ (crc & 1) * 0xEDB88320;
            }
        }
        return ~crc & 0xFFFFFFFFL;
    }

    static void resetHash() {
        crc = -1;
    }

    static int hexValue(char c) {
        return Character.digit(c, 16);
    }

    static String readAppProperty(String key) {
        return AppHost.midlet.getAppProperty(key);
    }

    static void openUrl(String url, boolean exitAfter) {
        try {
            // platformRequest returns true when the MIDlet must exit before the request can be
            // served, so the game exits then, or whenever exitAfter is set. An exception skips the
            // exit altogether.
            if (AppHost.midlet.platformRequest(url) || exitAfter) {
                HSpeed.exiting = true;
                ((HSpeed)AppHost.midlet).exitGame();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the sign but pushes magnitudes below EPSILON out to EPSILON, so the result is never
     * zero and can always be divided by. Zero itself becomes +EPSILON.
     */
    static float nonZero(float v) {
        if (v < 0) {
            return v > -EPSILON ? -EPSILON : v;
        }
        return v < EPSILON ? EPSILON : v;
    }

    static float snapToZero(float v) {
        return v < EPSILON && v > -EPSILON ? 0 : v;
    }

    static void normalize(float[] v) {
        // A zero-length vector is divided by EPSILON instead of zero, so it stays all zeros.
        float inv = 1 / nonZero((float)Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]));
        v[0] *= inv;
        v[1] *= inv;
        v[2] *= inv;
    }

    static float arcTangent(float x) {
        double t = x;
        // Each pass applies atan(x) = 2 atan(x / (1 + sqrt(1 + x*x))), so three passes leave t at
        // one eighth of the angle, small enough for four series terms; the result is then
        // multiplied back by 8. For x = 1, t is about 0.0985, the series about 0.0982, and times 8
        // about 0.7854, which is PI / 4.
        for (int i = 0; i < 3; i++) {
            t /= 1 + Math.sqrt(1 + t * t);
        }
        double s = t * t;
        return (float)(8 * t * (1 - s * (1 / 3d - s * (0.2 - s / 7))));
    }

    /**
     * Works like atan2 with y first. For x below 0, PI is added or subtracted to reach the right
     * half-plane. An x of 0 returns plus or minus PI / 2, and the origin gives PI / 2.
     */
    static float angleBetween(float y, float x) {
        if (x > 0) {
            return arcTangent(y / x);
        }
        if (x < 0) {
            return arcTangent(y / x) + (y < 0 ? -PI : PI);
        }
        return y < 0 ? -PI / 2 : PI / 2;
    }

    static float tan(float degrees) {
        return (float)Math.tan(Math.toRadians(degrees));
    }

    static int roundToInt(float v) {
        // Halves round upward: 2.5 gives 3 and -2.5 gives -2.
        return (int)Math.floor(v + 0.5f);
    }

    static float nextRandom() {
        // The generator is created on first use and then shared; results lie from 0 inclusive up
        // to 1 exclusive.
        if (random == null) {
            random = new Random();
        }
        return random.nextFloat();
    }

    static void delay(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
        }
    }

    static void setFrameDelay(int ms) {
        frameDelay = ms;
    }

    static void tickFrame() {
        // While stageIndex is positive and screenState is 0, it counts down by AppHost.frameMs but
        // stops at 1 instead of reaching 0. A stageIndex of 50 with a frameMs of 60 gives 1. A
        // value of 0 or less is left alone.
        if (Racer.stageIndex > 0 && AppHost.screenState == 0 && (Racer.stageIndex -= AppHost.frameMs) < 1) {
            Racer.stageIndex = 1;
        }
    }
}
