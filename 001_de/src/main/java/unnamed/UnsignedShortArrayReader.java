/*
 * Reads a count-prefixed vector of unsigned 16-bit values as ints and leaves the buffer 4-byte
 * aligned after it.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

final class UnsignedShortArrayReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        int count = byteBuffer.getInt();
        if ( count == 0 ) return EmptyArrays.EMPTY_INTS;
        if ( count < 0 || count > byteBuffer.remaining() / 2 ) {
            throw new BufferUnderflowException();
        }
        int[] values = new int[count];
        for ( int i = 0; i < count; i++ ) {
            // Masking with 0xFFFF turns the short 0x8000 into 32768 instead of -32768.
            values[i] = byteBuffer.getShort() & 0xFFFF;
        }
        // An odd count leaves 2 bytes before the next 4-byte boundary, so they are skipped.
        if ( count % 2 == 1 ) {
            CompoundUtils.skipBytes(byteBuffer, 2);
        }
        return values;
    }
}
