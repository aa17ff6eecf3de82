/*
 * Reads one 64-bit long at the buffer position and returns it boxed.
 */
package unnamed;

import java.nio.ByteBuffer;

final class LongReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        return byteBuffer.getLong();
    }
}
