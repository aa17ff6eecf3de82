package de.torrino.ac.io.dwg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * LZ77 copy decompressor.
 */
public class Lz77Decompressor implements DataWriter {
    /** Single instance. */
    public static final DataWriter INSTANCE = new Lz77Decompressor();

    @Override
    public void write(final RepeatingByteBuffer dest, final byte[] input) throws IOException {
        decompress(new ByteArrayInputStream(input), dest);
    }

    private static void decompress(final InputStream input, final RepeatingByteBuffer dest) throws IOException {
        int opcode1 = readByte(input);
        int readCount = 0;

        // An opcode in the range 0x00-0x0F at the start introduces a literal run.
        if ((opcode1 & 0xf0) == 0) {
            // The run length is the field plus 3. Example: opcode 0x05 gives 8 literals; 0x00
            // followed by 0x00, 0x02 gives 255 + 15 + 2 + 3 = 275.
            readCount = readLongLiteralLength(opcode1, input) + 3;
            // The byte after the literals is the next opcode.
            opcode1 = copyLiterals(readCount, input, dest);
        }

        while (true) {
            if (opcode1 == 0x11) {
                // terminal opcode
                break;
            }
            int compOffset = 0;

            if (opcode1 >= 0x10 && opcode1 < 0x40) {
                if (opcode1 < 0x20) {
                    // 0x10-0x1F
                    readCount = readMatchLength(opcode1, 7, input);
                    // Bit 3 of the opcode becomes bit 14 of the offset, and with the start value
                    // 0x4000 these offsets begin at 0x4000.
                    final int highBits = (opcode1 & 8) << 11;
                    opcode1 = readByte(input);
                    compOffset = readMatchOffset(opcode1, highBits, 0x4000, input);
                } else if (opcode1 >= 0x20) {
                    // 0x20-0x3F
                    readCount = readMatchLength(opcode1, 31, input);
                    opcode1 = readByte(input);
                    // compOffset is still 0 here, so only the two following bytes give the offset,
                    // plus 1.
                    compOffset = readMatchOffset(opcode1, compOffset, 1, input);
                }
            } else {
                // 0x00-0x0F or 0x40-0xFF: offset from opcode and next byte, length from the high nibble
                compOffset = ((opcode1 >>> 2) & 3 | readByte(input) << 2) + 1;
                readCount = (opcode1 >>> 4) - 1;
            }
            dest.appendRepeated(compOffset, readCount);

            // The lowest 2 bits give the number of literals to follow.
            readCount = opcode1 & 3;

            // If there are none, the next byte may introduce a long literal run.
            if (0 == readCount) {
                // A byte with a nonzero high nibble is the next opcode, with no literals before
                // it.
                opcode1 = readByte(input);
                if ((opcode1 & 0xf0) == 0) {
                    readCount = readLongLiteralLength(opcode1, input) + 3;
                }
            }

            if (0 != readCount) {
                opcode1 = copyLiterals(readCount, input, dest);
            }
        }
        // skip the two bytes after the terminal opcode
        readByte(input);
        readByte(input);
    }

    private static int readMatchOffset(final int opcode, final int highBits, final int startValue, final InputStream input) throws IOException {
        // Example: opcode 0x0C, next byte 0x01, no high bits and start 1 give (3 | 64) + 1 = 68.
        return (highBits | (opcode >>> 2) | (readByte(input) << 6)) + startValue;
    }

    /**
     * Reads the length of a match, extended by following bytes if the masked opcode bits are 0.
     */
    private static int readMatchLength(final int opcode, final int maxMatch, final InputStream input) throws IOException {
        // Example: with maxMatch 31, opcode 0x25 gives length 5 + 2 = 7. A zero field reads
        // extension bytes, each zero byte adding 255.
        int readCount = opcode & maxMatch;
        if (readCount == 0) {
            int x;
            while ( (x = readByte(input)) == 0) {
                readCount += 0xff;
            }
            readCount += x + maxMatch;
        }
        readCount += 2;
        return readCount;
    }

    private static int readByte(final InputStream input) throws IOException {
        final int ret = input.read();
        // Truncated input ends decompression with an exception instead of stopping silently.
        if (ret < 0) {
            throw new IOException("EOF during decompression!");
        }
        return ret;
    }

    /**
     * Copies a literal length of a given number of bytes and returns the byte after that.
     * The literal bytes are written to {@code out}.
     * @param length the number of literal bytes to follow
     * @return the input byte after the literal bytes
     * @throws IOException in case of I/O errors
     */
    private static int copyLiterals(final int length, final InputStream input, final OutputStream out) throws IOException {
        for (int i = 0; i < length; i++) {
            out.write(readByte(input));
        }
        return readByte(input);
    }

    /**
     * Reads a long literal length.
     * Must be called just after the first byte where {@code (opcode & 0xF0) == 0}.
     * @param opcode1 the first opcode in the instruction
     * @return the read total length
     * @throws IOException in case of I/O errrors
     */
    private static int readLongLiteralLength(final int opcode1, final InputStream input) throws IOException {
        int readCount = opcode1 & 0x0f;
        if (readCount == 0) {
            int x;
            while ((x = readByte(input)) == 0x00) {
                readCount += 0xff;
            }
            readCount += 0xf + x;
        }
        return readCount;
    }
}
