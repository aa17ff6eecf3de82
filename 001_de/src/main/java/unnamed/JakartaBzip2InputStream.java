/*
 * Reads bzip2 data through a bzip2 input class looked up by reflection when this class loads. When
 * that class is absent, or its constructor fails once, bzip2Class is null and each later
 * construction fails at once with an IOException. Construction checks the header bytes and then
 * wraps the stream in the reflected class.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;

/**
 * Try to access org.apache.tools.bzip2.CBZip2InputStream via reflection.
 *
 */
public class JakartaBzip2InputStream extends InputStream {

    private final InputStream delegate;
    private static Class<?> bzip2Class;

    static {
        try {
            bzip2Class = Class.forName("org.apache.tools.bzip2.CBZip2InputStream");
        } catch (Throwable t) {
            bzip2Class = null;
        }
    }

    public JakartaBzip2InputStream(InputStream dataStream) throws IOException {
        if (bzip2Class == null) {
            throw new IOException("Jakarta bzip2 classes not available!");
        }

        // These two bytes are consumed from the caller's stream and never reach the delegate; end
        // of stream (-1) fails the check as well.
        int signature1 = dataStream.read();
        int signature2 = dataStream.read();
        if (signature1 != 'B' || signature2 != 'Z') {
            throw new IOException("Not in bzip2 format!");
        }

        // create a buffered stream to do the look forward on
        BufferedInputStream bis = new BufferedInputStream(dataStream);
        // A mark of two bytes covers the two reads below, so the reset hands the delegate the
        // stream again from the 'h' byte. The following byte must be a digit from 0 to 9.
        bis.mark(2);

        int signature3 = bis.read();
        int signature4 = bis.read();
        if (signature3 != 'h' || signature4 < '0' || signature4 > '9') {
            throw new IOException("Not in bzip2 format!");
        }

        bis.reset();

        try {
            final Constructor<?> constructor = bzip2Class.getConstructor(InputStream.class);
            delegate = (InputStream) constructor.newInstance(bis);
        } catch (Exception e) {
            Debug.d(e);
            bzip2Class = null;
            throw new IOException("Problems accessing constructor!\n" + e);
        }
    }

    @Override
    public int read() throws IOException {
        // Only the single-byte read is forwarded, so array reads fall back on InputStream's
        // byte-at-a-time loop.
        return delegate.read();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }
}
