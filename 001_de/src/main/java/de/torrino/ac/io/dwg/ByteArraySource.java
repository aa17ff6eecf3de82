/*
 * Serves bytes from an in-memory array by absolute position, either as one unsigned byte or as a
 * block clipped to the end of the array.
 */
package de.torrino.ac.io.dwg;

import java.io.IOException;

/**
 * Byte source backed by a byte array.
 */
class ByteArraySource implements ByteSource {
    /**
     * The byte array with this stream's data.
     */
    private final byte[] data;

    ByteArraySource(final byte[] data) {
        this.data = data;
    }

    @Override
    public int readByte(final long position) {
        try {
            // An out-of-range position raises an IOException, which sneakyThrow rethrows unchecked
            // because readByte declares no checked exception.
            if (position < 0 || position >= data.length) {
                throw new IOException(String.format("Invalid position %d!", position));
            }
            // Masking with 255 maps the signed byte to 0..255, so 0xFF comes back as 255 and not
            // as -1.
            return data[(int)position] & 255;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public int readBytes(final long position, final byte[] buffer, final int offset, int length) throws IOException {
        if (position < 0 || position >= data.length) {
            throw new IOException(String.format("Invalid position %d!", position));
        }
        // Clips the copy to the bytes that remain: with a 10-byte array, position 8 and length 5,
        // two bytes are copied and 2 is returned.
        if (data.length - position < length) {
            length = (int)(data.length - position);
        }
        System.arraycopy(data, (int)position, buffer, offset, length);
        return length;
    }

    @Override
    public long size() {
        return data.length;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
