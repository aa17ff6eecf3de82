/*
 * Reads signed 16-bit elements, padding odd counts by two bytes to a four-byte boundary.
 */
package unnamed;

import java.nio.ByteBuffer;

final class Int16Format implements ShortElementFormat {
    @Override
    public short read(ByteBuffer buffer) {
        return buffer.getShort();
    }

    @Override
    public int padding(int count) {
        return 2 * (count % 2); // at most 2 bytes
    }
}
