/*
 * Reads a count-prefixed vector of signed 16-bit values and leaves the buffer 4-byte aligned after
 * it.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

final class ShortArrayReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        int count = byteBuffer.getInt();
        if ( count == 0 ) return EmptyArrays.EMPTY_SHORTS;
        // A negative count, or one needing more than the remaining bytes at two per value, fails
        // before allocating.
        if ( count < 0 || count > byteBuffer.remaining() / 2 ) {
            throw new BufferUnderflowException();
        }
        short[] values = new short[count];
        for ( int i = 0; i < count; i++ ) {
            values[i] = byteBuffer.getShort();
        }
        // An odd count leaves 2 bytes before the next 4-byte boundary: 5 values take 10 bytes, so
        // 2 are skipped to reach 12.
        if ( count % 2 != 0 ) {
            CompoundUtils.skipBytes(byteBuffer, 2);
        }
        return values;
    }
}
