package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper class for an InputStream that counts the bytes that were read.
 * <p>
 * It can be created with a start offset so that this offset may reflect
 * a position in a larger file, while the input stream is only a portion
 * of that file starting somewhere.
 * <p>
 * This class supports the mark(int) read pointer operations.
 */
public class ByteCountingInputStream extends InputStream {

    private final InputStream in;
    /**
     * Starts at the given offset, so it gives a position in the enclosing file; offset 100 plus 5
     * bytes read gives 105.
     */
    private long              count;
    private long              markedCount;

    public ByteCountingInputStream(final InputStream in) {
        this(in, 0L);
    }

    public ByteCountingInputStream(final InputStream in, final long startOffset) {
        // -1 until mark is first called.
        this.markedCount = -1L;
        this.in = in;
        this.count = startOffset;
    }

    public long getCount() {
        return this.count;
    }

    @Override
    public int read() throws IOException {
        final int result = this.in.read();
        // -1 means end of stream and must not be counted.
        if (result >= 0) {
            ++this.count;
        }

        return result;
    }

    @Override
    public int read(final byte[] b) throws IOException {
        final int result = this.in.read(b);
        // Only positive results change the count; 0 and -1 mean no bytes were read.
        if (result > 0) {
            this.count += result;
        }

        return result;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        final int result = this.in.read(b, off, len);
        if (result > 0) {
            this.count += result;
        }

        return result;
    }

    @Override
    public long skip(final long n) throws IOException {
        final long result = this.in.skip(n);
        if (result > 0L) {
            this.count += result;
        }

        return result;
    }

    @Override
    public int available() throws IOException {
        return this.in.available();
    }

    @Override
    public void close() throws IOException {
        this.in.close();
    }

    @Override
    public synchronized void mark(final int readlimit) {
        this.in.mark(readlimit);
        // Stores the count so reset can rewind it together with the stream.
        this.markedCount = this.count;
    }

    @Override
    public synchronized void reset() throws IOException {
        // The inner reset runs first, so if it throws, the count is not rewound.
        this.in.reset();
        this.count = this.markedCount;
    }

    @Override
    public boolean markSupported() {
        return this.in.markSupported();
    }

}
