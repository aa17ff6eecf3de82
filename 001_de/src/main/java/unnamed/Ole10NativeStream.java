/*
 * Copies a length-prefixed block out of the buffer and exposes it as a little-endian, read-only
 * view.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The OLE1.0 Native record.
 */
public class Ole10NativeStream {
    private final byte[] data;

    Ole10NativeStream(ByteBuffer buffer) throws IOException {
        int size = buffer.getInt();
        // A size below 4 or beyond the bytes left after the prefix is rejected before the array is
        // allocated.
        if (size < 4 || size > buffer.remaining()) {
            throw new IOException("Invalid size.");
        }
        data = new byte[size];
        buffer.get(data);
    }

    public ByteBuffer getBuffer() {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asReadOnlyBuffer();
    }
}
