/*
 * Reads one 32-bit int at the buffer position and returns it boxed.
 */
package unnamed;

import java.nio.ByteBuffer;

final class Int4Reader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer buffer, StringDecoder decoder) {
        return buffer.getInt();
    }
}
