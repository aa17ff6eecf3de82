/*
 * Decodes a byte-coded stream of literal runs and offset/length pairs into an
 * EnhancedByteArrayOutputStream. A leading opcode whose high nibble is zero starts with a literal
 * run. Each loop pass then decodes one offset/length pair, hands it to copyToEnd, and reads the
 * literal bytes that follow. The byte read after a literal run becomes the next opcode, and opcode
 * 0x11 ends the loop, after which two more bytes are consumed. Truncated input causes readByte to
 * throw an IOException.
 */
package de.torrino.ac.io.dwg;

import de.torrino.annotation.NotNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decompressor for AC 2004
 */
public class Decompressor2004 implements Decompressor {
    public static final int COMPRESSION_ID = 2;

    public static final Decompressor INSTANCE = new Decompressor2004();

    @Override
    public void decompress(@NotNull EnhancedByteArrayOutputStream ds, @NotNull byte[] source) throws IOException {
        decompress(new ByteArrayInputStream(source), ds);
    }

    private static void decompress(@NotNull InputStream source, @NotNull EnhancedByteArrayOutputStream target) throws IOException {
        int opCode = readByte(source);
        if ((opCode & 0xf0) == 0x00) {
            opCode = copyStream(readLitLength(opCode, source) + 3, source, target);
        }

        while (opCode != 0x11) {
            int compressedBytes = 0;
            int compressionOffset = 0;
            if ((opCode >= 0x10) && (opCode < 0x40)) {
                if (opCode < 0x20) {
                    compressedBytes = readLength(opCode, 0x7, source);
                    // Bit 0x8 of the opcode is moved up to 0x4000 and becomes the high part of the
                    // offset; readOffset then adds 0x4000 to the result.
                    compressionOffset = (opCode & 0x8) << 11;
                    opCode = readByte(source);
                    compressionOffset = readOffset(opCode, compressionOffset, 0x4000, source);
                } else if (opCode >= 0x20) {
                    compressedBytes = readLength(opCode, 0x1f, source);
                    opCode = readByte(source);
                    compressionOffset = readOffset(opCode, compressionOffset, 1, source);
                }
            } else {
                // For these opcodes the high nibble gives the length: opCode 0x45 gives 4 - 1 = 3
                // bytes, and with a next byte of 2 the offset is ((2 << 2) | 1) + 1 = 10.
                compressedBytes = (opCode >>> 4) - 1;
                compressionOffset = ((readByte(source) << 2) | (opCode >>> 2 & 3)) + 1;
            }
            target.copyToEnd(compressionOffset, compressedBytes);
            // The low two bits of the last opcode give the count of literal bytes that follow
            // directly (1 to 3).
            int readBytes = opCode & 3;
            if (0 == readBytes) {
                opCode = readByte(source);
                // If there is no short literal count, the new byte is a literal run when its high
                // nibble is zero; otherwise it is kept as the next loop opcode.
                if ((opCode & 0xf0) == 0x00) {
                    readBytes = readLitLength(opCode, source) + 3;
                }
            }
            if (0 != readBytes) {
                opCode = copyStream(readBytes, source, target);
            }
        }
        // read end marker
        readByte(source);
        readByte(source);
    }

    private static int readOffset(int opCode, int offset, int i, InputStream source) throws IOException {
        int compressionOffset;
        compressionOffset = offset;
        // The offset is built from the opcode bits above bit 1 plus the next byte shifted left by
        // 6, then the base i is added.
        compressionOffset |= (opCode >>> 2);
        compressionOffset |= (readByte(source) << 6);
        return compressionOffset + i;
    }

    private static int readLength(int opCode, int i, @NotNull InputStream source) throws IOException {
        int byteAdd;
        int compressedBytes;
        // Example: opCode 0x12 with mask 7 gives 2, so the result is 4. A zero field triggers the
        // extended form, in which each 0x00 byte adds 0xff before the final byte and mask are
        // added.
        compressedBytes = (opCode & i);
        if (compressedBytes == 0) {
            byteAdd = readByte(source);
            while (byteAdd == 0) {
                compressedBytes += 0xff;
                byteAdd = readByte(source);
            }
            compressedBytes += byteAdd + i;
        }
        return compressedBytes + 2;
    }

    private static int readByte(@NotNull InputStream source) throws IOException {
        final int ret = source.read();
        if (ret < 0) {
            throw new IOException("EOF during decompression!");
        }
        return ret;
    }

    private static int copyStream(int readBytes, @NotNull InputStream source, @NotNull OutputStream target) throws IOException {
        for (int i = 0; i < readBytes; ++i) {
            target.write(readByte(source));
        }
        // The byte after the copied literals is returned so that the caller can use it as its next
        // opcode.
        return readByte(source);
    }

    /**
     * Calculate the length of a 'literal length'. This is the number of bytes which
     * are not compressed.
     *
     * @param opCode the opcode
     * @param source the input stream to read from
     * @return the length of the literal data
     * @throws IOException in case of EOF
     */
    private static int readLitLength(int opCode, @NotNull InputStream source) throws IOException {
        int total, ano;
        total = opCode & 0x0f;
        if (total == 0) {
            ano = readByte(source);
            while (ano == 0) {
                total += 0xff;
                ano = readByte(source);
            }
            // Example: opCode 0x00 followed by bytes 0x00 and 0x03 gives 0xff + 0xF + 3 = 273, and
            // the caller then adds 3 more.
            total += 0xF + ano;
        }
        return total;
    }
}
