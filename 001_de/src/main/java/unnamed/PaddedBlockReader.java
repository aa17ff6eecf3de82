/*
 * Reads one item as a PaddedBlock built from the buffer, ignoring the decoder.
 */
package unnamed;

import java.nio.ByteBuffer;

final class PaddedBlockReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer buffer, StringDecoder decoder) {
        return new PaddedBlock(buffer);
    }
}
