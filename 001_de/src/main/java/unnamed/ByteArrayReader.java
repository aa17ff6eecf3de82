/*
 * Reads a count-prefixed byte vector in one bulk read, then skips padding up to the next 4-byte
 * boundary.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

final class ByteArrayReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, final StringDecoder encoding) {
        int count = byteBuffer.getInt();
        if ( count == 0 ) return EmptyArrays.EMPTY_BYTES;
        // A negative count, or one larger than the remaining bytes, fails before any allocation.
        if ( count < 0 || count > byteBuffer.remaining() ) {
            throw new BufferUnderflowException();
        }
        byte[] values = new byte[count];
        byteBuffer.get(values);
        // With a count of 5 the remainder is 1, so 3 bytes are skipped and the vector occupies 8
        // bytes.
        final int misAlignment = count % 4;
        if ( misAlignment != 0 ) {
            CompoundUtils.skipBytes(byteBuffer, 4 - misAlignment);
        }
        return values;
    }
}
