/*
 * Holds the sixteen-byte sentinel patterns that section reads are compared against, plus helpers
 * that open a byte source over an input stream and render ints and byte arrays as binary or hex
 * text for debug output. The sentinels are shared constants, matched with equals against what the
 * reader returns after a seek.
 */
package de.torrino.ac.io.dwg;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.BytePattern;

/**
 * Sentinels and formatting helpers for DWG reading.
 */
public final class BitFormat {
    /**
     * Sentinel expected after the section locator records.
     */
    public static final BytePattern sentinelStart =
            new BytePattern(
                    0x95, 0xA0, 0x4E, 0x28, 0x99, 0x82, 0x1A, 0xE5,
                    0x5E, 0x41, 0xE0, 0x5F, 0x9D, 0x3A, 0x4D, 0x00
            );
    /**
     * Sentinel expected before the header.
     */
    public static final BytePattern sentinelHeader =
            new BytePattern(
                    0xCF, 0x7B, 0x1F, 0x23, 0xFD, 0xDE, 0x38, 0xA9,
                    0x5F, 0x7C, 0x68, 0xB8, 0x4E, 0x6D, 0x33, 0x5F
            );
    /**
     * Sentinel pattern for the classes section, matched the same way as the start and header
     * sentinels.
     */
    public static final BytePattern sentinelClasses =
            new BytePattern(
                    0x30, 0x84, 0xE0, 0xDC, 0x02, 0x21, 0xC7, 0x56,
                    0xA0, 0x83, 0x97, 0x47, 0xB1, 0x92, 0xCC, 0xA0
            );
    public static final BytePattern sentinelObjects =
            new BytePattern(
                    0x8D, 0xA1, 0xC4, 0xB8, 0xC4, 0xA9, 0xF8, 0xC5,
                    0xC0, 0xDC, 0xF4, 0x5F, 0xE7, 0xCF, 0xB6, 0x8A
            );
    public static final BytePattern sentinelPreview =
            new BytePattern(
                    0x72, 0x5E, 0x3B, 0x47, 0x3B, 0x56, 0x07, 0x3A,
                    0x3F, 0x23, 0x0B, 0xA0, 0x18, 0x30, 0x49, 0x75
            );
    public static final BytePattern sentinelUnknown =
            new BytePattern(
                    0x1F, 0x25, 0x6D, 0x07, 0xD4, 0x36, 0x28, 0x28,
                    0x9D, 0x57, 0xCA, 0x3F, 0x9D, 0x44, 0x10, 0x2B
            );
    public static final BytePattern sentinelEnd =
            new BytePattern(
                    0xE0, 0xDA, 0x92, 0xF8, 0x2B, 0xC9, 0xD7, 0xD7,
                    0x62, 0xA8, 0x35, 0xC0, 0x62, 0xBB, 0xEF, 0xD4
            );
    /**
     * A FileInputStream is wrapped in a FileByteSource, which ignores the version; any other
     * stream becomes a StreamByteSource built with the version and a false flag.
     */
    public static ByteSource openStream(InputStream in, int version) throws IOException {
        return in instanceof FileInputStream ? new FileByteSource((FileInputStream) in) : new StreamByteSource(in, version, false);
    }

    public static String toBinary(int hb) {
        return toBinary(hb, 8);
    }
    /**
     * Emits the low bits of data, most significant first, and ignores any higher bits; zero bits
     * yields an empty string. Example: toBinary(5, 4) masks with 8, 4, 2 and 1 in turn and gives
     * 0101.
     */
    public static String toBinary(int data, int bits) {
        if (bits == 0) return "";
        StringBuilder sb = new StringBuilder(bits);
        int bytemask = 1 << (bits - 1);

        while(--bits >= 0) {
            sb.append(((bytemask & data) != 0) ? "1" : "0");
            bytemask >>>= 1;
        }
        return sb.toString();
    }
    public static String toHexDump(byte[] subbytes) {
        return toHexDump(subbytes, 16);
    }
    public static String toHexDump(byte[] subbytes, int bpl) {
        return toHexDump(subbytes, 0, subbytes.length, bpl);
    }
    /**
     * Writes length bytes starting at from as two-digit hex values. Each full line of bytesPerLine
     * values ends with a comment giving its index range, counted from zero relative to from. A
     * bytesPerLine of zero or less puts everything on one line with no range comments.
     */
    public static String toHexDump(byte[] subbytes, int from, int length, int bytesPerLine) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(String.format("%02x ", subbytes[from + i]));
            // With 16 bytes per line, the line closes after i = 15 with the range 0 - 15.
            if (bytesPerLine > 0 && (i + 1) % bytesPerLine == 0)
                builder.append(String.format(" // %8d - %8d\n", i - bytesPerLine + 1, i));
        }
        // A partial last line is padded with three spaces per missing byte so its range comment
        // lines up. For length 20 and 16 per line, that gives 12 slots of padding, then the range
        // 16 - 19.
        if (bytesPerLine > 0 && length % bytesPerLine != 0) {
            if (length % bytesPerLine != 0) {
                for (int j = bytesPerLine - (length % bytesPerLine); j > 0; --j) {
                    builder.append("   ");
                }
            }
            builder.append(String.format(" // %8d - %8d\n", length / bytesPerLine * bytesPerLine, length - 1));
        }
        return builder.toString();
    }
}
