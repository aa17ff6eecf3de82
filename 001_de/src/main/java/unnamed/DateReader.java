/*
 * Reads one date as a double at the buffer position and returns it boxed.
 */
package unnamed;

import java.nio.ByteBuffer;

final class DateReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        return byteBuffer.getDouble();
    }
}
