package de.torrino.ac.io.dwg;

import de.torrino.ac.io.dwg.internal.ByteArrayPositionableInputStream;
import de.torrino.annotation.NotNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream which is filled from a source. The data is
 * stored in ByteArrayPositionableInputstream, so you can operate
 * on those data.
 */
public class CachingPositionableInputStream extends ByteArrayPositionableInputStream {
    /**
     * The default reserve is 0x100000 bytes (1 MiB). It only sizes the initial buffer.
     */
    public static final int DEFAULT_LENGTH = 0x100000;

    /**
     * Reads the whole input into memory. anzPrefix zero bytes come first, so the data starts at
     * offset anzPrefix. reserve only sizes the initial buffer: the result holds exactly anzPrefix
     * plus the bytes read. A non-positive size, such as one caused by int overflow, falls back to
     * a 0x10000 capacity.
     */
    private static byte[] toByteArray(@NotNull InputStream in, int anzPrefix, int reserve, boolean closeInput) throws IOException {
        final int size = reserve+ anzPrefix;
        final ByteArrayOutputStream out = new ByteArrayOutputStream(size > 0 ? size : 0x10000);
        while (anzPrefix-- > 0) {
            out.write(0);
        }
        final byte[] buf = new byte[0x1000];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // The input is closed only after a complete read. If a read throws, it stays open.
        if (closeInput) {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * Construct the stream to precache the given input stream data.
     * @param in the input stream to be read into the cache
     * @param anzPrefix number of bytes to prefix at the start of the stream without data
     * @param reserve number of bytes to reserve in the buffer besides the data size
     * @param closeInput set to <code>true</code> to close the input stream after the cache has been filled
     * @throws IOException thrown by the input stream
     */
    public CachingPositionableInputStream(@NotNull InputStream in, int anzPrefix, int reserve, boolean closeInput) throws IOException {
        super(toByteArray(in, anzPrefix, reserve, closeInput));
    }

    /**
     * Construct the stream to precache the given input stream data.
     * @param in the input stream to be read into the cache
     * @param anzPrefix number of bytes to prefix at the start of the stream without data
     * @param reserve number of bytes to reserve in the buffer besides the data size
     * @throws IOException thrown by the input stream
     */
    public CachingPositionableInputStream(@NotNull InputStream in, int anzPrefix, int reserve) throws IOException {
        // By default the input stream is closed once cached.
        this(in, anzPrefix, reserve, true);
    }

    /**
     * Construct the stream to precache the given input stream data.
     * @param in the input stream to be read into the cache
     * @param anzPrefix number of bytes to prefix at the start of the stream without data
     * @param closeInput set to <code>true</code> to close the input stream after the cache has been filled
     * @throws IOException thrown by the input stream
     */
    public CachingPositionableInputStream(@NotNull InputStream in, int anzPrefix, boolean closeInput) throws IOException {
        this(in, anzPrefix, DEFAULT_LENGTH, closeInput);
    }

    /**
     * Construct the stream to precache the given input stream data.
     * @param in the input stream to be read into the cache
     * @throws IOException thrown by the input stream
     */
    public CachingPositionableInputStream(@NotNull InputStream in) throws IOException {
        this(in, 0, DEFAULT_LENGTH, true);
    }
}
