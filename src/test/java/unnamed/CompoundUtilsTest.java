package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

/**
 * The readers of OLE property values.
 */
class CompoundUtilsTest {

    @Test
    void anOddLengthStringLeavesTheNextValueAligned() {
        // 3 chars "ab\0", 2 padding bytes, then the next value
        final ByteBuffer bb = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        // The length 3 counts the terminating zero; 4 + 6 + 2 padding bytes end on a four-byte
        // boundary at 12.
        bb.putInt(3).putChar('a').putChar('b').putChar('\0').putShort((short) 0).putInt(42).flip();
        assertEquals("ab", CompoundUtils.readNullTerminatedString(bb));
        // This reads 42 only if the string reader skipped the padding.
        assertEquals(42, bb.getInt());
    }
}
