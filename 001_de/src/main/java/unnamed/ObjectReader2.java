package unnamed;

import java.nio.ByteBuffer;

/**
 * Wraps the buffer in a ByteBufferInputStream, which consumes its own bytes from the buffer.
 */
final class ObjectReader2 implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer buffer, StringDecoder decoder) {
        return new ByteBufferInputStream(buffer);
    }
}
