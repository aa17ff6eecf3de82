/*
 * Reads unsigned 16-bit elements, masking so 0xffff becomes 65535; odd counts get two padding
 * bytes.
 */
package unnamed;

import java.nio.ByteBuffer;

final class UInt16Format implements ElementFormat {
    @Override
    public int read(ByteBuffer buffer) {
        return buffer.getShort() & 0xffff;
    }

    @Override
    public int padding(int count) {
        return 2 * (count % 2);
    }
}
