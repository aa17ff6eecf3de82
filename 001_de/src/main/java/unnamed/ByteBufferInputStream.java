/*
 * Exposes a ByteBuffer's remaining bytes as an InputStream by moving the buffer's own position, so
 * reads, skips and mark/reset share that state with any other holder of the buffer.
 */
package unnamed;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Input stream reading from a {@link ByteBuffer}.
 */
public class ByteBufferInputStream extends InputStream {

    private final ByteBuffer buf;

    public ByteBufferInputStream(ByteBuffer buf) {
        this.buf = buf;
    }

    public int read() {
        // Masking with 0xFF turns a byte of -1 into 255 so it is not taken for end of stream.
        return this.buf.hasRemaining() ? this.buf.get() & 0xFF : -1;
    }

    public int read(byte[] bytes, int off, int len) {
        int n = Math.min(this.buf.remaining(), len);
        this.buf.get(bytes, off, n);
        // -1 is reported only when nothing remains and len is positive; len 0 always gives 0.
        return n > 0 ? n : (len == 0 ? 0 : -1);
    }

    public long skip(long n) {
        if (n < 0L) {
            return 0L;
        } else {
            int nn = (int) Math.min(this.buf.remaining(), n);
            this.buf.position(this.buf.position() + nn);
            return (long) nn;
        }
    }

    public int available() {
        return this.buf.remaining();
    }

    /**
     * readLimit is ignored; without a prior mark, reset throws the buffer's InvalidMarkException.
     */
    public synchronized void mark(int readLimit) {
        this.buf.mark();
    }

    public synchronized void reset() {
        this.buf.reset();
    }

    public boolean markSupported() {
        return true;
    }
}
