package unnamed;

import java.nio.ByteBuffer;

/**
 * Ignores the decoder; reads the value as a raw byte array.
 */
final class StringReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer buffer, StringDecoder decoder) {
        return CompoundUtils.readByteArray(buffer);
    }
}
