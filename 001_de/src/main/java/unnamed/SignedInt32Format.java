/*
 * Reads a signed 32-bit element and sign-extends it to long.
 */
package unnamed;

import java.nio.ByteBuffer;

final class SignedInt32Format implements LongElementFormat {
    @Override
    public long read(ByteBuffer buffer) {
        return buffer.getInt();
    }
}
