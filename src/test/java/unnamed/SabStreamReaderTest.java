/*
 * Builds a little-endian buffer holding one text token for "#" and checks that readEndOfRecord on
 * a reader for version 7.0 accepts a record ending there without throwing.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class SabStreamReaderTest {

    @Test
    void recordEndingInTextIsClosed() throws Exception {
        // a text-switch token, the text length and the text "#"
        ByteBuffer data = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);
        // 1 tag byte, 4 length bytes and 1 text byte fill all 6 bytes, and flip limits reading to
        // them.
        data.put((byte) SatTag.SAT.ordinal()).putInt(1).put((byte) '#').flip();
        new SabStreamReader(AcisFormat.encodeVersion(7, 0), data, null).readEndOfRecord();
    }
}
