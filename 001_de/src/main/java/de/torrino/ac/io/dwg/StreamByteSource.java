package de.torrino.ac.io.dwg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Byte source backed by a byte stream.
 */
public class StreamByteSource extends ByteArraySource {

    private static byte[] readAll(final InputStream stream, final int offset, final int maxLength, final boolean closeStream) throws IOException {
        // Capacity is offset plus the expected length, or 64 KiB when that sum is zero or
        // negative, including after int overflow.
        ByteArrayOutputStream out = new ByteArrayOutputStream(maxLength + offset <= 0 ? 65536 : maxLength + offset);
        // Make a gap of the predetermined size
        int toread = offset;
        // The leading zeros make stream byte i land at position offset + i.
        while (toread > 0) {
            out.write(0);
            --toread;
        }
        byte[] buffer = new byte[4096];
        int read;
        // Reads to the end of the stream, so the result may exceed maxLength.
        while ((read = stream.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        if (closeStream) {
            stream.close();
        }
        return out.toByteArray();
    }

    /**
     * Constructs the byte source.
     * @param stream the input stream
     * @param offset number of zero bytes placed before the data of the stream
     * @param maxLength the expected length of the stream, used for the initial buffer size
     * @param closeStream {@code true} to close the input stream after reading its data
     * @throws IOException in case of I/O problems
     */
    public StreamByteSource(final InputStream stream, final int offset, final int maxLength, final boolean closeStream) throws IOException {
        super(readAll(stream, offset, maxLength, closeStream));
    }

    /**
     * Constructs the byte source.
     * @param stream the input stream
     * @param offset number of zero bytes placed before the data of the stream
     * @param closeStream {@code true} to close the input stream after reading its data
     * @throws IOException in case of I/O problems
     */
    public StreamByteSource(final InputStream stream, final int offset, final boolean closeStream) throws IOException {
        // The expected length defaults to 1 MiB.
        this(stream, offset, 1024 * 1024, closeStream);
    }
}
