/*
 * Reads a count-prefixed vector of booleans, each stored as a 16-bit value, and leaves the buffer
 * 4-byte aligned after it.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

final class BooleanArrayReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        int count = byteBuffer.getInt();
        if ( count == 0 ) return EmptyArrays.EMPTY_BOOLEANS;
        // Rejects a negative count, or one needing more than the remaining bytes at two per value,
        // before allocating the array.
        if ( count < 0 || count > byteBuffer.remaining() / 2 ) {
            throw new BufferUnderflowException();
        }
        boolean[] values = new boolean[count];
        for ( int i = 0; i < count; i++ ) {
            values[i] = byteBuffer.getShort() != 0;
        }
        // An odd count ends 2 bytes short of a 4-byte boundary: 3 values take 6 bytes, so 2 more
        // are skipped to reach 8.
        if ( count % 2 == 1 ) {
            CompoundUtils.skipBytes(byteBuffer, 2);
        }
        return values;
    }
}
