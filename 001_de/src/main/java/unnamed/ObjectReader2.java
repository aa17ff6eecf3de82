package unnamed;

import java.nio.ByteBuffer;

/**
 * Wraps a CircleEntity, which consumes its own bytes from the buffer.
 */
final class ObjectReader2 implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer buffer, StringDecoder decoder) {
        return new CircleEntity(buffer);
    }
}
