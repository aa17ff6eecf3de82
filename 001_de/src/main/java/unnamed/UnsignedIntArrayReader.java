/*
 * Reads a count-prefixed vector of unsigned 32-bit values, widening each to a long so that the
 * high bit does not make it negative.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

final class UnsignedIntArrayReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        int count = byteBuffer.getInt();
        if ( count == 0 ) return EmptyArrays.EMPTY_LONGS;
        if ( count < 0 || count > byteBuffer.remaining() / 4 ) {
            throw new BufferUnderflowException();
        }
        long[] values = new long[count];
        for ( int i = 0; i < count; i++ ) {
            // Masking the widened value with 0xFFFFFFFFL turns -1 into 4294967295.
            values[i] = ((long) byteBuffer.getInt()) & 0xFFFFFFFFL;
        }
        return values;
    }
}
