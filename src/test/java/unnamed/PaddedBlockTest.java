/*
 * Checks that constructing a PaddedBlock reads its size and moves the buffer past the whole block,
 * padding included.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class PaddedBlockTest {

    @Test
    void paddingRunsToTheNextFourByteBoundary() {
        // size 13: 8 header bytes, 5 data bytes and 3 padding bytes
        ByteBuffer data = ByteBuffer.allocate(20).putInt(13).putInt(-1);
        data.rewind();
        new PaddedBlock(data);
        // Position 16 is 13 rounded up to a multiple of 4.
        assertEquals(16, data.position());
    }
}
