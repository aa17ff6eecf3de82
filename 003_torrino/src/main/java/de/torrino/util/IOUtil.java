package de.torrino.util;

import de.torrino.annotation.NotNull;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input/output utilities.
 */
public final class IOUtil {

    private IOUtil() {
    }

    /**
     * Read until a buffer is full.
     * @param in     input stream
     * @param buffer buffer to fill completely
     * @throws EOFException if the stream ends before the buffer is full
     * @throws IOException  on read errors
     */
    public static void readFully(@NotNull InputStream in, @NotNull byte[] buffer) throws IOException {
        int pos = 0;
        while (pos < buffer.length) {
            // read may return fewer bytes than asked, so keep reading until the buffer is full. An
            // empty buffer returns at once without touching the stream.
            final int read = in.read(buffer, pos, buffer.length - pos);
            if (read < 0) {
                throw new EOFException("Stream ended after " + pos + " of " + buffer.length + " bytes!");
            }
            pos += read;
        }
    }
}
