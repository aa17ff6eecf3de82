/*
 * Reads one item as an encoded string through CompoundUtils, decoding with the given decoder.
 */
package unnamed;

import java.nio.ByteBuffer;

final class StoredObjectReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer buffer, StringDecoder decoder) {
        return CompoundUtils.readEncodedString(buffer, decoder);
    }
}
