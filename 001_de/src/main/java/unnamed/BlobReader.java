/*
 * Reads one item as a byte array; the decoder argument goes unused.
 */
package unnamed;

import java.nio.ByteBuffer;

final class BlobReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer buffer, StringDecoder decoder) {
        return CompoundUtils.readByteArray(buffer);
    }
}
