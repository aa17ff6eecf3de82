/*
 * Reads a 32-bit element as an unsigned long, so -1 becomes 4294967295.
 */
package unnamed;

import java.nio.ByteBuffer;

final class UnsignedInt32Format implements LongElementFormat {
    @Override
    public long read(ByteBuffer buffer) {
        return buffer.getInt() & 0xffffffffL;
    }
}
