/*
 * Reads a count-prefixed vector of 4-byte floats; four bytes per value keep the data aligned, so
 * no padding is skipped.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

final class FloatArrayReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        int count = byteBuffer.getInt();
        if ( count == 0 ) return EmptyArrays.EMPTY_FLOATS;
        // A negative count, or one needing more than the remaining bytes at four per value, fails
        // before allocating.
        if ( count < 0 || count > byteBuffer.remaining() / 4 ) {
            throw new BufferUnderflowException();
        }
        float[] values = new float[count];
        for ( int i = 0; i < count; i++ ) {
            values[i] = byteBuffer.getFloat();
        }
        return values;
    }
}
