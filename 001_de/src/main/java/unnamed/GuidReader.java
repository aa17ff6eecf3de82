/*
 * Reads one item as a UUID through CompoundUtils; the decoder goes unused.
 */
package unnamed;

import java.nio.ByteBuffer;

final class GuidReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer buffer, StringDecoder decoder) {
        return CompoundUtils.readUuid(buffer);
    }
}
