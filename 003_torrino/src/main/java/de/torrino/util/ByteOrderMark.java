package de.torrino.util;

import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Unicode byte order marks which may start a text file.
 */
public enum ByteOrderMark {
    // longer marks first, as UTF-32LE starts with the UTF-16LE mark
    Utf32BE(0x00, 0x00, 0xfe, 0xff),
    Utf32LE(0xff, 0xfe, 0x00, 0x00),
    /**
     * Listed before the 2-byte marks. The 3-byte Utf8 mark shares no prefix with them, so its
     * place among them does not matter.
     */
    Utf8(0xef, 0xbb, 0xbf),
    Utf16BE(0xfe, 0xff),
    Utf16LE(0xff, 0xfe);

    private final byte[] bytes;

    ByteOrderMark(int... values) {
        bytes = new byte[values.length];
        for (int i = 0; i < values.length; ++i) {
            // The cast keeps the low 8 bits, so 0xff becomes -1, just as a byte array read from
            // the stream holds it.
            bytes[i] = (byte) values[i];
        }
    }

    /**
     * Check whether a stream starts with a byte order mark, and skip it if so.
     * @param in input stream supporting mark/reset, positioned at its start
     * @return the byte order mark found, or {@code null} (then the stream is not moved)
     * @throws IOException if the stream does not support marks, or on read errors
     */
    @Nullable
    public static ByteOrderMark check(InputStream in) throws IOException {
        if (!in.markSupported()) {
            throw new IOException("Can only check BOM for markable streams!");
        }
        // 4 is the length of the longest mark.
        final byte[] buf = new byte[4];
        for (ByteOrderMark bom : values()) {
            // The readlimit equals the mark length, enough for reset after reading it completely.
            in.mark(bom.bytes.length);
            int read = 0;
            while (read < bom.bytes.length) {
                // read may return fewer bytes than asked, so loop until the mark length is reached
                // or the stream ends.
                final int r = in.read(buf, read, bom.bytes.length - read);
                if (r < 0) {
                    break;
                }
                read += r;
            }
            // A stream shorter than the mark fails the length test and is reset.
            if (read == bom.bytes.length && Utility.equalBytes(buf, 0, bom.bytes, 0, read)) {
                return bom;
            }
            // Return to the start so the next candidate compares from byte 0.
            in.reset();
        }
        return null;
    }
}
