package de.torrino.ac.io.dwg;

import java.io.IOException;

/**
 * Data writer from the stream to a buffer
 */
public interface DataWriter {

    /**
     * Writes a buffer from the stream.
     * @param dest the target buffer
     * @param input input buffer
     * @throws IOException in case of I/O problems
     */
    public void write(RepeatingByteBuffer dest, byte[] input) throws IOException;
}
