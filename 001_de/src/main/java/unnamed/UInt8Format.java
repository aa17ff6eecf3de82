/*
 * Reads unsigned bytes widened to short, so 0xff becomes 255, and pads the count up to a multiple
 * of four bytes.
 */
package unnamed;

import java.nio.ByteBuffer;

final class UInt8Format implements ShortElementFormat {
    @Override
    public short read(ByteBuffer buffer) {
        return (short) (buffer.get() & 0xff);
    }

    @Override
    public int padding(int count) {
        int remainder = count % 4;
        return (remainder == 0) ? 0 : 4 - remainder; // at most 4 bytes
    }
}
