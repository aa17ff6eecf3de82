package de.torrino.ac.io.dwg;

import java.io.IOException;

/**
 * Passes bytes straight to the destination.
 */
public class UncompressedWriter implements DataWriter {
    /** The singleton instance. */
    public static final DataWriter INSTANCE = new UncompressedWriter();

    @Override
    public void write(final RepeatingByteBuffer buffer, final byte[] bytes) throws IOException {
        // Bytes go unchanged to the buffer. The writer keeps no state, so one instance serves all.
        buffer.write(bytes);
    }
}
