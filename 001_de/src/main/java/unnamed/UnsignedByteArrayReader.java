/*
 * Reads a count-prefixed vector of unsigned bytes, widening each to a short so that values above
 * 127 stay positive.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

final class UnsignedByteArrayReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        int count = byteBuffer.getInt();
        if ( count == 0 ) return EmptyArrays.EMPTY_SHORTS;
        if ( count < 0 || count > byteBuffer.remaining() ) {
            throw new BufferUnderflowException();
        }
        short[] values = new short[count];
        for ( int i = 0; i < count; i++ ) {
            // Masking with 0xFF turns the signed byte -1 into 255 before the cast.
            values[i] = (short) (byteBuffer.get() & 0xFF);
        }
        // Unlike ByteArrayReader, it skips no bytes after the values.
        return values;
    }
}
