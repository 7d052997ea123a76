/*
 * Checks MathUtil's static helpers with no MIDlet running: big-endian int and short packing, the
 * record store's padding and null-on-empty rules, goal decoding, and angle snapping. The setup
 * installs a proxy MicroEmulator that answers getRecordStoreManager with an in-memory manager.
 * Both MathUtil and the test then reach the same memory store through RecordStore.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.util.MemoryRecordStoreManager;

/** MathUtil's rules that the game rests on (record store, byte packing, goals, menu angles), without a MIDlet. */
public class MathUtilTest {
    /** MicroEmulator's in-memory record store, which RecordStore reaches through MIDletBridge. */
    @BeforeClass
    public static void recordStoreWithoutAMidlet() {
        RecordStoreManager rms = new MemoryRecordStoreManager();
        // Every method other than getRecordStoreManager returns null from the proxy.
        MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(MathUtilTest.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (p, m, a) -> m.getName().equals("getRecordStoreManager") ? rms : null));
    }

    @Test
    public void packingIsBigEndianLikeTheInlineTrialWrites() {
        // For example, 0x7F7F7F7E must encode to 7F 7F 7F 7E and -2 to FF FF FF FE; packing those
        // bytes must give back the same int, sign included.
        for (int r : new int[] {0x7F7F7F7E, 1080000, -2, 200}) {
            byte[] inline = {(byte)(r >>> 24), (byte)(r >>> 16), (byte)(r >>> 8), (byte)r};
            assertArrayEquals(inline, MathUtil.encodeInt(r));
            assertEquals(r, MathUtil.packInt(inline[0], inline[1], inline[2], inline[3]));
        }
        for (short s : new short[] {765, -300, 200}) {
            assertEquals(s, MathUtil.packShort(MathUtil.shortPart(s, 0), MathUtil.shortPart(s, 1)));
        }
        // 765 = 2 × 256 + 253, so part 0 is the high byte 2 and part 1 is 253, which is -3 as a
        // signed byte; toUnsigned turns -3 back into 253.
        assertEquals(2, MathUtil.shortPart((short)765, 0));
        assertEquals(253, MathUtil.toUnsigned((byte)-3));
    }

    @Test
    public void savingARecordPadsTheIdsBeforeItAndEmptyOrMissingRecordsLoadAsNull() throws Exception {
        MathUtil.openStorage();
        // Ids are saved out of order and with gaps; id 5 is saved first, with no lower ids
        // present.
        MathUtil.saveRecord(new byte[] {85, 0, 0, 0, 0, 0, 0}, 5);
        MathUtil.saveRecord(new byte[21], 22);
        MathUtil.saveRecord(new byte[0], 8);
        MathUtil.saveRecord(new byte[] {1, 2}, 10);
        RecordStore store = RecordStore.openRecordStore("hs", false);
        // Saving id 22 fills every lower id that was not saved, so four saves leave exactly 22
        // records.
        assertEquals(22, store.getNumRecords());
        assertEquals(21, MathUtil.loadBlock(22).length);
        assertArrayEquals(new byte[] {1, 2}, MathUtil.loadBlock(10));
        // Padding records, records saved with zero bytes, and ids past the last record all load as
        // null.
        assertNull("padding", MathUtil.loadBlock(21));
        assertNull("empty", MathUtil.loadBlock(8));
        assertNull("missing", MathUtil.loadBlock(23));
        MathUtil.closeStorage();
    }

    @Test
    public void decodeGoalReadsMinusOneAsNoGoalAndKeepsSixteenBitGoals() {
        // -1 decodes to 255; (byte)200 is -56 and still decodes to 200; packShort(1, 44) = 256 +
        // 44 = 300, so goals above a byte keep their value.
        assertEquals(255, MathUtil.decodeGoal(-1));
        assertEquals(200, MathUtil.decodeGoal((byte)200));
        assertEquals(300, MathUtil.decodeGoal(MathUtil.packShort((byte)1, (byte)44)));
        assertEquals(50, MathUtil.decodeGoal(50));
    }

    @Test
    public void snapToZeroLeavesTheRingAnglesAboveAFullTurnAlone() {
        // 420 and -90 are both returned unchanged.
        assertEquals(420F, MathUtil.snapToZero(420F), 0F);
        assertEquals(-90F, MathUtil.snapToZero(-90F), 0F);
    }
}
