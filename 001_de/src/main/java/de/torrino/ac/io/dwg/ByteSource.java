package de.torrino.ac.io.dwg;

import java.io.IOException;

/**
 * Source for bytes, in a DWG file e.g. some file, a byte array etc.
 */
public interface ByteSource {

    /**
     * Reads a single byte from the stream.
     * @param position position in the stream to read from.
     * @return the read byte in the range 0 <= byte value < 256 or -1 if end of stream was reached.
     */
    public int readByte(long position);

    /**
     * Reads multiple bytes from the stream.
     * @param position position in the stream to read from.
     * @param buffer the buffer to read into
     * @param offset the offset in {@code buffer} to read into
     * @param length the maximum length to read
     * @return the number of read bytes, <b>must not</b> be 0.
     * @throws IOException in case of I/O errors
     */
    public int readBytes(long position, byte[] buffer, int offset, int length) throws IOException;

    /**
     * Returns the size of the data in bytes.
     */
    public long size() throws IOException;

}
