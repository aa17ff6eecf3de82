package unnamed;

import java.io.IOException;
import java.io.InputStream;

public enum BomWarning {

    /**
     * detect tries these in declaration order and returns the first whose bytes all match, so
     * UTF-32LE stands before UTF-16LE, whose mark it starts with.
     */
    Utf8(0xef, 0xbb, 0xbf),
    Utf16BE(0xfe, 0xff),
    Utf32LE(0xff, 0xfe, 0x00, 0x00),
    Utf16LE(0xff, 0xfe),
    Utf32BE(0x00, 0x00, 0xfe, 0xff),
    ;

    private static final int MAX_BOM_LENGTH;


    static {
        // The longest BOM sets the buffer size, so one buffer in detect fits every candidate.
        int maxBomLength = 0;
        for (BomWarning bom : values()) {
            if (bom.bytes.length > maxBomLength) maxBomLength = bom.bytes.length;
        }
        MAX_BOM_LENGTH = maxBomLength;
    }

    private final byte[] bytes;


    BomWarning(int... bytesAsInts) {
        this.bytes = Collections2.toBytes(bytesAsInts);
    }


    /**
     * Detects a {@code BomWarning} of an input stream.
     *
     * @param in input stream, must support mark/reset
     *
     * @return found {@code BomWarning} or {@code null}
     * @throws IOException {@code InputStream} does not support marks
     * @see InputStream#markSupported()
     */
    @SuppressWarnings("WeakerAccess")
    public static BomWarning detect(InputStream in) throws IOException {
        if (!in.markSupported()) throw new IOException("Can only check BOM for markable streams!");

        byte[] buf = new byte[MAX_BOM_LENGTH];

        for (BomWarning bom : values()) {

            in.mark(bom.bytes.length);
            // A short read counts as no match. On a match the stream stays positioned after the
            // BOM; otherwise reset restores it for the next candidate.
            if (in.read(buf, 0, bom.bytes.length) == bom.bytes.length && prefixMatches(buf, bom.bytes, bom.bytes.length)) return bom;
            in.reset();

        }

        return null;
    }


    private static boolean prefixMatches(byte[] b1, byte[] b2, int len) {
        for (int i = len - 1; i >= 0; i--) {
            if (b1[i] != b2[i]) return false;
        }

        return true;
    }
}
