/*
 * Reads the vector through the same CompoundUtils.readLongArray call that LongArrayReader uses.
 */
package unnamed;

import java.nio.ByteBuffer;

final class UnsignedLongArrayReader implements ItemReader<Object, ByteBuffer, StringDecoder> {
    @Override
    public Object apply(ByteBuffer byteBuffer, StringDecoder encoding) {
        return CompoundUtils.readLongArray(byteBuffer);
    }
}
