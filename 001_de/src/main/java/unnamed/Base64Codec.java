package unnamed;

import java.util.Arrays;

/**
 * Base64 coding of groups of three bytes into four characters (RFC 4648); option bit 16 selects
 * the URL- and file-name-safe alphabet ({@code -} and {@code _} in place of {@code +} and
 * {@code /}).
 */
final class Base64Codec {

    /**
     * Option bit for the URL-safe alphabet.
     */
    private static final int URL_SAFE = 16;

    /**
     * Decode table value of white space, which is skipped.
     */
    static final byte WHITE_SPACE = -5;

    /**
     * Decode table value of the padding character {@code =}.
     */
    static final byte PADDING = -1;

    /**
     * Decode table value of characters that are not allowed.
     */
    static final byte INVALID = -9;

    /**
     * Index i holds the character for the 6-bit value i. The two alphabets differ only in their
     * last two entries.
     */
    private static final byte[] STANDARD_ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes(java.nio.charset.StandardCharsets.US_ASCII);

    private static final byte[] URL_SAFE_ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes(java.nio.charset.StandardCharsets.US_ASCII);

    private Base64Codec() {
    }

    private static byte[] alphabet(int options) {
        return (options & URL_SAFE) != 0 ? URL_SAFE_ALPHABET : STANDARD_ALPHABET;
    }

    /**
     * Returns the table giving the 6-bit value of each ASCII character, or {@link #WHITE_SPACE},
     * {@link #PADDING} or {@link #INVALID}.
     *
     * @param options coding options
     * @return a new table of 128 entries
     */
    static byte[] decodeTable(int options) {
        // The 128 entries cover 7-bit ASCII. decode masks every character with 0x7f so that it
        // stays within this range.
        final byte[] table = new byte[128];
        Arrays.fill(table, INVALID);
        final byte[] alphabet = alphabet(options);
        for (int i = 0; i < alphabet.length; i++) {
            table[alphabet[i]] = (byte) i;
        }
        table[' '] = WHITE_SPACE;
        table['\t'] = WHITE_SPACE;
        table['\n'] = WHITE_SPACE;
        table['\r'] = WHITE_SPACE;
        table['='] = PADDING;
        return table;
    }

    /**
     * Encodes up to three bytes into four characters, padded with {@code =}.
     *
     * @param target  receives the four characters
     * @param source  the bytes
     * @param count   number of bytes to encode (1 to 3)
     * @param options coding options
     * @return {@code target}
     */
    static byte[] encode(byte[] target, byte[] source, int count, int options) {
        final byte[] alphabet = alphabet(options);
        // The bytes form a 24-bit big-endian value, with missing bytes counted as 0. For example,
        // 0x4D 0x61 0x6E gives 0x4D616E, which splits into 19, 22, 5 and 46, the characters
        // "TWFu".
        final int bits = (count > 0 ? (source[0] & 0xff) << 16 : 0)
                | (count > 1 ? (source[1] & 0xff) << 8 : 0)
                | (count > 2 ? (source[2] & 0xff) : 0);
        target[0] = alphabet[(bits >>> 18) & 0x3f];
        target[1] = alphabet[(bits >>> 12) & 0x3f];
        // One byte gives two characters followed by "==". Two bytes give three characters followed
        // by "=".
        target[2] = count > 1 ? alphabet[(bits >>> 6) & 0x3f] : (byte) '=';
        target[3] = count > 2 ? alphabet[bits & 0x3f] : (byte) '=';
        return target;
    }

    /**
     * Decodes four characters into up to three bytes.
     *
     * @param source       the characters
     * @param sourceOffset index of the first character
     * @param target       receives the bytes
     * @param targetOffset index of the first byte
     * @param options      coding options
     * @return number of bytes decoded (1 to 3)
     * @throws IllegalArgumentException if the characters are no valid group
     */
    static int decode(byte[] source, int sourceOffset, byte[] target, int targetOffset, int options) {
        // A new table is built on every call.
        final byte[] table = decodeTable(options);
        // The padding sets the byte count: "=" in third place gives 1 byte, "=" in fourth place
        // gives 2, and no padding gives 3.
        final int count = source[sourceOffset + 2] == '=' ? 1 : source[sourceOffset + 3] == '=' ? 2 : 3;
        int bits = 0;
        // count + 1 characters carry data, so padding positions are never looked up.
        for (int i = 0; i <= count; i++) {
            // All negative table values reject the group: white space, padding and invalid
            // characters alike. White space inside a group is therefore not skipped here.
            final byte value = table[source[sourceOffset + i] & 0x7f];
            if (value < 0) {
                throw new IllegalArgumentException("Invalid Base64 group at " + sourceOffset);
            }
            // Character i fills bits 18 - 6i to 23 - 6i of the 24-bit value.
            bits |= value << (18 - 6 * i);
        }
        target[targetOffset] = (byte) (bits >>> 16);
        if (count > 1) {
            target[targetOffset + 1] = (byte) (bits >>> 8);
        }
        if (count > 2) {
            target[targetOffset + 2] = (byte) bits;
        }
        return count;
    }
}
