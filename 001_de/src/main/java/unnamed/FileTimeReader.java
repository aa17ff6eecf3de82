package unnamed;

import java.nio.ByteBuffer;
import java.util.Date;

/**
 * Reads a FILETIME: a 64 bit count of 100 ns intervals since 1601-01-01 UTC; the decoder is
 * unused.
 */
final class FileTimeReader implements ItemReader<Object, ByteBuffer, StringDecoder> {

    /** Milliseconds from 1601-01-01 to 1970-01-01 (UTC). */
    private static final long EPOCH_DIFFERENCE_MILLIS = 11644473600000L;

    @Override
    public Object apply(ByteBuffer buffer, StringDecoder decoder) {
        final long intervals = buffer.getLong();
        // Integer division drops sub-millisecond parts, since 10000 intervals make one
        // millisecond; 116444736000000000 gives epoch 0.
        return new Date(intervals / 10000 - EPOCH_DIFFERENCE_MILLIS);
    }
}
