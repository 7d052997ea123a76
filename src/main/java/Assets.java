/*
 * Holds the player car catalogue loaded from /cars.dat: names, levels, options, placement values
 * for body and wheels, and handling figures. prepare() reads the file once and, when asked, copies
 * the current slot's handling into GameState. prepareModels then loads that slot's body Figure and
 * texture. The static slot chooses the car for both, so it must be set before either is called.
 */
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.midlet.MIDlet;

final class Assets {

    // the property that check 501 reads is not known: left blank
    private static final byte[] propertyBytes = {};
    static byte[] expectedBytes = {};
    static int blockTimer;
    static int bias;
    static int screenHeight;

    static int slot;
    static String[] slotNames;
    static byte[] slotLevels;
    static String[] unitNames;
    static int[] levelCaps;
    static float[][] slotValues;
    static float[][] wheelOffsets;
    static int wheelIndex;
    static byte[] optionValues;
    static int optionIndex;
    private static float[][] handling;
    static byte[] vertexBytes = new byte[30];
    static int[] vertexInts = new int[54];
    static AnimatedImage bodyModel;
    static AnimatedImage wheelModel;
    static boolean quickRace;
    static boolean ready;

    static int nextValue() {
        // A random value from 1 to 32767, so it is never zero.
        return new Random().nextInt(32767) + 1;
    }

    /**
     * Compares the property named by propertyBytes with a hex value decoded from GameScene.cache,
     * using the given seed. A match makes the random code negative. The code is also stored as
     * text under that property name in table. Any exception leaves it positive and the table
     * unchanged.
     */
    static int loadAsset(MIDlet midlet, Hashtable table, String key, int seed) {
        int code = nextValue();
        try {
            String name = new String(propertyBytes);
            if (midlet.getAppProperty(name).equals(new String(CameraController.parseHex((String)GameScene.cache.get(key), seed, false))))
                code = -code;
            table.put(name, "" + code);
        } catch (Exception e) { }
        return code;
    }

    // /cars.dat: unit names, level caps, then per car: name, level, option, 5 slotValues,
    // 4 wheelOffsets, 9 GameState handling values; then the 30 shadow bytes
    static void prepare(boolean withHandling) {
        // The file is read only once. An exception during the read is ignored and leaves whatever
        // was read so far.
        if (slotNames == null) {
            try {
                DataInputStream in = new DataInputStream(Assets.class.getResourceAsStream("/cars.dat"));
                int n = in.readByte();
                unitNames = new String[n];
                for (int i = 0; i < n; i++)
                    unitNames[i] = in.readUTF();
                levelCaps = new int[n = in.readByte()];
                for (int i = 0; i < n; i++)
                    levelCaps[i] = in.readShort();
                n = in.readByte();
                slotNames = new String[n];
                slotLevels = new byte[n];
                optionValues = new byte[n];
                slotValues = new float[n][5];
                wheelOffsets = new float[n][4];
                handling = new float[n][9];
                for (int i = 0; i < n; i++) {
                    slotNames[i] = in.readUTF();
                    slotLevels[i] = in.readByte();
                    optionValues[i] = in.readByte();
                    for (int j = 0; j < 5; j++)
                        slotValues[i][j] = in.readFloat();
                    for (int j = 0; j < 4; j++)
                        wheelOffsets[i][j] = in.readFloat();
                    for (int j = 0; j < 9; j++)
                        handling[i][j] = in.readFloat();
                }
                in.readFully(vertexBytes);
                in.close();
            } catch (Exception e) { }
        }
        // Wheel and option choices follow the selected slot.
        wheelIndex = optionIndex = slot;
        if (withHandling) {
            // The nine floats read for each car go to GameState in file order.
            float[] h = handling[slot];
            GameState.topSpeed = h[0];
            GameState.maxSteer = h[1];
            GameState.steerRate = h[2];
            GameState.throttleRate = h[3];
            GameState.brakeRate = h[4];
            GameState.massScale = h[5];
            GameState.basePower = h[6];
            GameState.nitroPower = h[7];
            GameState.gravity = h[8];
        }
    }

    static void prepareModels(boolean textured, int index) {
        // Frees the previous body before replacing it.
        if (bodyModel != null)
            bodyModel.dispose(true);
        bodyModel = new AnimatedImage("/car" + slot + ".mbac", index);
        if (textured)
            bodyModel.setTexture(new TextMessage("/car" + slot + ".cc"));
        ready = true;
    }
}
