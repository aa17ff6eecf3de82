/*
 * Forwards every write, flush and close to the wrapped stream and keeps a running total of bytes
 * written, which getCount reports.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/** Wrapper class for an OutputStream that counts the bytes written. */
public class ByteCountingOutputStream extends OutputStream {

    private final OutputStream out;
    private long               count;

    public ByteCountingOutputStream(final OutputStream out) {
        this.count = 0L;
        this.out = out;
    }

    public long getCount() {
        return this.count;
    }

    @Override
    public void write(final int b) throws IOException {
        this.out.write(b);
        // The count rises only after the wrapped write returns, so a write that throws leaves it
        // unchanged.
        ++this.count;
    }

    @Override
    public void close() throws IOException {
        this.out.close();
    }

    @Override
    public void flush() throws IOException {
        this.out.flush();
    }

    @Override
    public void write(final byte[] b) throws IOException {
        this.out.write(b);
        this.count += b.length;
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        this.out.write(b, off, len);
        // Adds the full len on a normal return, whatever len is.
        this.count += len;
    }

}
