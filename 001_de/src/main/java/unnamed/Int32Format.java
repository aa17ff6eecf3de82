/*
 * Reads signed 32-bit elements, which need no padding since each spans four bytes.
 */
package unnamed;

import java.nio.ByteBuffer;

final class Int32Format implements ElementFormat {
    @Override
    public int read(ByteBuffer buffer) {
        return buffer.getInt();
    }

    @Override
    public int padding(int count) {
        return 0;
    }
}
