package de.torrino.ac.io.dwg;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * File byte source.
 */
public class FileByteSource implements ByteSource {
    final private FileInputStream stream;

    public FileByteSource(final FileInputStream stream) {
        this.stream = stream;
    }

    @Override
    public int readByte(final long position) {
        try {
            // Every read seeks the channel first, so a read never depends on where the previous
            // call left the stream.
            stream.getChannel().position(position);
            return stream.read();
        } catch (Throwable t) {
            // Rethrows checked I/O exceptions unchecked, because readByte declares none.
            throw sneakyThrow(t);
        }
    }

    @Override
    public int readBytes(final long position, final byte[] buffer, final int offset, final int length) throws IOException {
        stream.getChannel().position(position);
        // May return fewer bytes than requested.
        return stream.read(buffer, offset, length);
    }

    @Override
    public long size() throws IOException {
        return stream.getChannel().size();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
