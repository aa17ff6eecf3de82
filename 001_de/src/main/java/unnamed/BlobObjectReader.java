/*
 * Reads one item as a byte array through CompoundUtils, ignoring the supplied decoder.
 */
package unnamed;

import java.nio.ByteBuffer;

final class BlobObjectReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer buffer, StringDecoder decoder) {
        return CompoundUtils.readByteArray(buffer);
    }
}
