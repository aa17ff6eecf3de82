/*
 * Expands a compressed byte buffer into a destination array by alternating literal runs, copied
 * from the source with a fixed byte reshuffle, and back-reference runs, copied from bytes already
 * written to the destination. decompress drives the loop: copyCompressedChunk emits literals, then
 * copyDecompressedChunks decodes one or more back-reference opcodes via readInstructions and
 * replays them with the overlapping copyBytes. The four fields carry the decoder state between
 * these calls: the read cursor, the current opcode, and the length and distance of the pending
 * run. Because that state lives in the instance, one instance must handle a single decompress call
 * at a time.
 */
package de.torrino.ac.io.dwg;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Primitives;

/**
 * Contains the core decompression algorithm used by CAD20XX files.
 */
public class Decompressor2007 {

    /**
     * Current opcode byte (0..255); after readInstructions its low three bits give the number of
     * literal bytes that follow the back-reference.
     */
    private int opCode = 0;
    /**
     * Back-reference distance: the copy starts this many bytes before the current destination
     * position.
     */
    private int sourceOffset = 0;
    /**
     * Length of the pending run, literal or back-reference; a nonzero value left here makes
     * copyCompressedChunk skip readByteCount.
     */
    private int byteCount = 0;
    /**
     * Read cursor into src, advanced by every method that consumes input.
     */
    private int inputIndex;

    /**
     * Decompresses a compressed data buffer.
     *
     * @param src the compressed source
     * @param inputIndex the starting source index
     * @param length the length of compressed data
     * @param dst the decompression destination
     */
    public void decompress(@NotNull byte[] src, int inputIndex, int length, @NotNull byte[] dst) {
        int targetEndIndex;
        int susp_Offset;
        int targetStartIndex = 0;
        this.inputIndex = inputIndex;

        // Despite its name this bounds reading from src, not writing to dst.
        targetEndIndex = this.inputIndex + length;

        // Reset so no state from an earlier call carries into this one.
        sourceOffset = 0;
        byteCount = 0;

        opCode = Primitives.unsigned(src[this.inputIndex]);
        this.inputIndex++;

        // A one-byte input leaves dst untouched.
        if (this.inputIndex >= targetEndIndex)
            return;

        // An opcode of the form 0x2X introduces a header: the three bytes after it are skipped and
        // the low three bits of the last one give the first literal run length, e.g. 0x0D gives 5
        // literals.
        if ((opCode & 0xf0) == 0x20) {
            this.inputIndex += 3;
            byteCount = Primitives.unsigned(src[this.inputIndex - 1]);
            byteCount &= 7;
        }

        // Each pass writes one literal run and then the back-references after it; the check below
        // stops decoding when the input ends right after literals.
        while (this.inputIndex < targetEndIndex) {

            // susp_Offset receives the destination index just past the literals, where the next
            // back-reference starts writing.
            susp_Offset = copyCompressedChunk(src, dst, targetStartIndex);

            if (this.inputIndex >= targetEndIndex) {
                break;
            }

            // Returns the destination index after all back-references, which becomes the start of
            // the next literal run.
            targetStartIndex = copyDecompressedChunks(src, targetEndIndex, dst, susp_Offset);
        }
    }

    /**
     * Literal tail copiers indexed by byte count 1..31; index 0 stays null because copyBytes only
     * uses the table for a positive remainder. Entries write source slices from the end backwards;
     * 2- and 3-byte pieces are byte-reversed, 4- and 8-byte pieces keep their order. For 5 bytes
     * abcde the result is eabcd.
     */
    private static final ByteCopier[] BYTE_COPIER = {
            null,
            Decompressor2007::copy1Byte,
            Decompressor2007::copy2Bytes,
            Decompressor2007::copy3Bytes,
            Decompressor2007::copy4Bytes,
            (src, srcPos, dst, dstPos) -> {
                copy1Byte(src, srcPos + 4, dst, dstPos);
                copy4Bytes(src, srcPos, dst, dstPos + 1);
            },
            (src, srcPos, dst, dstPos) -> {
                // For 6 bytes abcdef this yields fbcdea: last byte first, the middle four
                // unchanged, the first byte last.
                copy1Byte(src, srcPos + 5, dst, dstPos);
                copy4Bytes(src, srcPos + 1, dst, dstPos + 1);
                copy1Byte(src, srcPos, dst, dstPos + 5);
            },
            (src, srcPos, dst, dstPos) -> {
                copy2Bytes(src, srcPos + 5, dst, dstPos);
                copy4Bytes(src, srcPos + 1, dst, dstPos + 2);
                copy1Byte(src, srcPos, dst, dstPos + 6);
            },
            Decompressor2007::copy8Bytes,
            (src, srcPos, dst, dstPos) -> {
                copy1Byte(src, srcPos + 8, dst, dstPos);
                copy8Bytes(src, srcPos, dst, dstPos + 1);
            },
            (src, srcPos, dst, dstPos) -> {
                copy1Byte(src, srcPos + 9, dst, dstPos);
                copy8Bytes(src, srcPos + 1, dst, dstPos + 1);
                copy1Byte(src, srcPos, dst, dstPos + 9);
            },
            (src, srcPos, dst, dstPos) -> {
                copy2Bytes(src, srcPos + 9, dst, dstPos);
                copy8Bytes(src, srcPos + 1, dst, dstPos + 2);
                copy1Byte(src, srcPos, dst, dstPos + 10);
            },
            (src, srcPos, dst, dstPos) -> {
                copy4Bytes(src, srcPos + 8, dst, dstPos);
                copy8Bytes(src, srcPos, dst, dstPos + 4);
            },
            (src, srcPos, dst, dstPos) -> {
                copy1Byte(src, srcPos + 12, dst, dstPos);
                copy4Bytes(src, srcPos + 8, dst, dstPos + 1);
                copy8Bytes(src, srcPos, dst, dstPos + 5);
            },
            (src, srcPos, dst, dstPos) -> {
                copy1Byte(src, srcPos + 13, dst, dstPos);
                copy4Bytes(src, srcPos + 9, dst, dstPos + 1);
                copy8Bytes(src, srcPos + 1, dst, dstPos + 5);
                copy1Byte(src, srcPos, dst, dstPos + 13);
            },
            (src, srcPos, dst, dstPos) -> {
                copy2Bytes(src, srcPos + 13, dst, dstPos);
                copy4Bytes(src, srcPos + 9, dst, dstPos + 2);
                copy8Bytes(src, srcPos + 1, dst, dstPos + 6);
                copy1Byte(src, srcPos, dst, dstPos + 14);
            },
            Decompressor2007::copy16Bytes,
            (src, srcPos, dst, dstPos) -> {
                copy8Bytes(src, srcPos + 9, dst, dstPos);
                copy1Byte(src, srcPos + 8, dst, dstPos + 8);
                copy8Bytes(src, srcPos, dst, dstPos + 9);
            },
            (src, srcPos, dst, dstPos) -> {
                copy1Byte(src, srcPos + 17, dst, dstPos);
                copy16Bytes(src, srcPos + 1, dst, dstPos + 1);
                copy1Byte(src, srcPos, dst, dstPos + 17);
            },
            (src, srcPos, dst, dstPos) -> {
                copy3Bytes(src, srcPos + 16, dst, dstPos);
                copy16Bytes(src, srcPos, dst, dstPos + 3);
            },
            (src, srcPos, dst, dstPos) -> {
                copy4Bytes(src, srcPos + 16, dst, dstPos);
                copy8Bytes(src, srcPos + 8, dst, dstPos + 4);
                copy8Bytes(src, srcPos, dst, dstPos + 12);
            },
            (src, srcPos, dst, dstPos) -> {
                copy1Byte(src, srcPos + 20, dst, dstPos);
                copy4Bytes(src, srcPos + 16, dst, dstPos + 1);
                copy8Bytes(src, srcPos + 8, dst, dstPos + 5);
                copy8Bytes(src, srcPos, dst, dstPos + 13);
            },
            (src, srcPos, dst, dstPos) -> {
                copy2Bytes(src, srcPos + 20, dst, dstPos);
                copy4Bytes(src, srcPos + 16, dst, dstPos + 2);
                copy8Bytes(src, srcPos + 8, dst, dstPos + 6);
                copy8Bytes(src, srcPos, dst, dstPos + 14);
            },
            (src, srcPos, dst, dstPos) -> {
                copy3Bytes(src, srcPos + 20, dst, dstPos);
                copy4Bytes(src, srcPos + 16, dst, dstPos + 3);
                copy8Bytes(src, srcPos + 8, dst, dstPos + 7);
                copy8Bytes(src, srcPos, dst, dstPos + 15);
            },
            (src, srcPos, dst, dstPos) -> {
                copy8Bytes(src, srcPos + 16, dst, dstPos);
                copy16Bytes(src, srcPos, dst, dstPos + 8);
            },
            (src, srcPos, dst, dstPos) -> {
                copy8Bytes(src, srcPos + 17, dst, dstPos);
                copy1Byte(src, srcPos + 16, dst, dstPos + 8);
                copy16Bytes(src, srcPos, dst, dstPos + 9);
            },
            (src, srcPos, dst, dstPos) -> {
                copy1Byte(src, srcPos + 25, dst, dstPos);
                copy8Bytes(src, srcPos + 17, dst, dstPos + 1);
                copy1Byte(src, srcPos + 16, dst, dstPos + 9);
                copy16Bytes(src, srcPos, dst, dstPos + 10);
            },
            (src, srcPos, dst, dstPos) -> {
                copy2Bytes(src, srcPos + 25, dst, dstPos);
                copy8Bytes(src, srcPos + 17, dst, dstPos + 2);
                copy1Byte(src, srcPos + 16, dst, dstPos + 10);
                copy16Bytes(src, srcPos, dst, dstPos + 11);
            },
            (src, srcPos, dst, dstPos) -> {
                copy4Bytes(src, srcPos + 24, dst, dstPos);
                copy8Bytes(src, srcPos + 16, dst, dstPos + 4);
                copy8Bytes(src, srcPos + 8, dst, dstPos + 12);
                copy8Bytes(src, srcPos, dst, dstPos + 20);
            },
            (src, srcPos, dst, dstPos) -> {
                copy1Byte(src, srcPos + 28, dst, dstPos);
                copy4Bytes(src, srcPos + 24, dst, dstPos + 1);
                copy8Bytes(src, srcPos + 16, dst, dstPos + 5);
                copy8Bytes(src, srcPos + 8, dst, dstPos + 13);
                copy8Bytes(src, srcPos, dst, dstPos + 21);
            },
            (src, srcPos, dst, dstPos) -> {
                copy2Bytes(src, srcPos + 28, dst, dstPos);
                copy4Bytes(src, srcPos + 24, dst, dstPos + 2);
                copy8Bytes(src, srcPos + 16, dst, dstPos + 6);
                copy8Bytes(src, srcPos + 8, dst, dstPos + 14);
                copy8Bytes(src, srcPos, dst, dstPos + 22);
            },
            (src, srcPos, dst, dstPos) -> {
                // The 31-byte case splits as 1+4+8+8+8+2, taking slices from the end of the source
                // backwards; the last two output bytes are the first two source bytes swapped.
                copy1Byte(src, srcPos + 30, dst, dstPos);
                copy4Bytes(src, srcPos + 26, dst, dstPos + 1);
                copy8Bytes(src, srcPos + 18, dst, dstPos + 5);
                copy8Bytes(src, srcPos + 10, dst, dstPos + 13);
                copy8Bytes(src, srcPos + 2, dst, dstPos + 21);
                copy2Bytes(src, srcPos, dst, dstPos + 29);
            }
    };

    /**
     * Copies one literal run from src to dst at targetStartIndex and returns the destination index
     * after it; the length is byteCount if a previous step set it, otherwise it is decoded from
     * opCode.
     */
    private int copyCompressedChunk(byte[] src, byte[] dst, int targetStartIndex) {
        int targetEnd;
        if (byteCount == 0)
            readByteCount(src);

        copyBytes(src, inputIndex, dst, targetStartIndex, byteCount);

        inputIndex += byteCount;
        targetEnd = targetStartIndex + byteCount;
        return targetEnd;
    }

    /**
     * Decodes the back-reference opcode at the cursor and any chained ones, replaying each into
     * dst from target. The chain ends on a nonzero literal count, on exhausted input, or when the
     * next opcode's high nibble is 0, which marks a literal run whose length readByteCount decodes
     * from that opcode.
     */
    private int copyDecompressedChunks(byte[] src, int targetEndIndex, byte[] dst, int target) {
        byteCount = 0;
        opCode = Primitives.unsigned(src[inputIndex]);
        inputIndex++;

        readInstructions(src);

        while (true) {

            // Uses the byte-by-byte copy so a distance shorter than the length repeats earlier
            // output.
            copyBytes(dst, target, byteCount, sourceOffset);

            target += byteCount;
            // The low three bits of the last byte readInstructions consumed give the literals
            // after this reference, 0..7.
            byteCount = opCode & 0x07;

            // A nonzero count returns to decompress, where copyCompressedChunk copies exactly that
            // many literals without reading a length.
            if (byteCount != 0 || (inputIndex >= targetEndIndex))
                break;

            opCode = Primitives.unsigned(src[inputIndex]);
            inputIndex++;
            // High nibble 0 means a literal run follows; opCode stays set and byteCount is 0, so
            // readByteCount decodes its length next.
            if ((opCode >> 4) == 0)
                break;
            // Opcodes 0xF0..0xFF are cut to their low nibble so readInstructions handles them as
            // case 0, whose lengths start at 19.
            if ((opCode >> 4) == 15)
                opCode &= 0xf;

            readInstructions(src);
        }
        return target;
    }

    /**
     * Decodes one back-reference into byteCount and sourceOffset, choosing the layout by opCode's
     * high nibble and leaving the last consumed byte in opCode for its literal count.
     */
    private void readInstructions(@NotNull byte[] src) {
        switch (opCode >> 4) {
        case 0:
            // Length is 19 plus the low nibble, plus 16 if bit 7 of the second following byte is
            // set; e.g. op 0x02 with bytes 0x10 0x81 gives length 37 and distance 17.
            byteCount = (opCode & 0xf) + 0x13;
            sourceOffset = Primitives.unsigned(src[inputIndex]);
            inputIndex++;
            opCode = Primitives.unsigned(src[inputIndex]);
            inputIndex++;
            byteCount = ((opCode >> 3) & 0x10) + byteCount;
            sourceOffset = ((opCode & 0x78) << 5) + 1 + sourceOffset;

            break;
        case 1:
            // Length 3 plus low nibble; distance = first byte + 1 + (second byte & 0xF8) * 32,
            // e.g. op 0x15 with 0x20 0x0B gives length 8, distance 289 and 3 trailing literals.
            byteCount = (opCode & 0xf) + 3;
            sourceOffset = Primitives.unsigned(src[inputIndex]);
            inputIndex++;
            opCode = Primitives.unsigned(src[inputIndex]);
            inputIndex++;
            sourceOffset = ((opCode & 0xf8) << 5) + 1 + sourceOffset;

            break;
        case 2:
            sourceOffset = Primitives.unsigned(src[inputIndex]);
            inputIndex++;
            // A 16-bit little-endian distance, e.g. bytes 0x34 0x12 give 0x1234.
            sourceOffset = (Primitives.unsigned(src[inputIndex]) << 8) & 0xff00 | sourceOffset;
            inputIndex++;
            byteCount = opCode & 0x7;
            // With bit 3 clear the length is op & 7 plus the top five bits of one more byte, e.g.
            // op 0x23 and 0x48 give 75; with it set the distance grows by one and the length is op
            // & 7 + next byte * 8 + (following byte & 0xF8) * 256 + 256.
            if ((opCode & 0x8) == 0) {
                opCode = Primitives.unsigned(src[inputIndex]);
                inputIndex++;
                byteCount = (opCode & 0xF8) + byteCount;
            } else {
                sourceOffset++;
                byteCount = (Primitives.unsigned(src[inputIndex]) << 3) + byteCount;
                inputIndex++;
                opCode = Primitives.unsigned(src[inputIndex]);
                inputIndex++;
                byteCount = ((opCode & 0xf8) << 8) + byteCount + 0x100;

            }
            break;
        default:
            // Length is the high nibble and distance = low nibble + 1 + (next byte & 0xF8) * 2,
            // e.g. op 0x52 and 0x19 give length 5, distance 51 and 1 trailing literal.
            byteCount = opCode >> 4;
            sourceOffset = opCode & 0xF;
            opCode = Primitives.unsigned(src[inputIndex]);
            inputIndex++;
            sourceOffset = ((opCode & 0xF8) << 1) + sourceOffset + 1;
            break;
        }
    }

    /**
     * Literal length is opCode + 8; only opCode 0x0F (sum 0x17) is extended, by one byte and, if
     * that byte is 0xFF, by 16-bit little-endian words added while each equals 0xFFFF. E.g. 0x0F
     * then 0x05 gives 28.
     */
    private void readByteCount(byte[] src) {
        byteCount = opCode + 8;
        if (byteCount == 0x17) {
            int size = Primitives.unsigned(src[inputIndex]);
            inputIndex++;
            byteCount += size;

            if (size == 0xFF) {
                do {
                    size = Primitives.unsigned(src[inputIndex]);
                    inputIndex++;
                    size |= Primitives.unsigned(src[inputIndex]) << 8;
                    inputIndex++;
                    byteCount += size;
                } while (size == 0xFFFF);
            }
        }
    }

    /**
     * Copies byteCount bytes within buf from offset bytes back; going forward one byte at a time
     * lets an offset below the count repeat recent output, so offset 2 and count 5 after AB write
     * ABABA.
     */
    private static void copyBytes(byte[] buf, int pos, int byteCount, int offset) {
        int from = pos - offset;
        int end = from + byteCount;
        while (from < end) {
            buf[pos++] = buf[from++];
        }
    }

    private static void copyBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int count) {
        // Used only for literal runs, so the reshuffle applies to literals and never to
        // back-references.
        while (count >= 32) {
            // 32 byte blocks: 8 byte groups in reverse order, 4 byte halves in order
            copy4Bytes(src, srcPos + 24, dst, dstPos);
            copy4Bytes(src, srcPos + 28, dst, dstPos + 4);
            copy4Bytes(src, srcPos + 16, dst, dstPos + 8);
            copy4Bytes(src, srcPos + 20, dst, dstPos + 12);
            copy4Bytes(src, srcPos + 8, dst, dstPos + 16);
            copy4Bytes(src, srcPos + 12, dst, dstPos + 20);
            copy4Bytes(src, srcPos, dst, dstPos + 24);
            copy4Bytes(src, srcPos + 4, dst, dstPos + 28);

            count -= 32;
            srcPos += 32;
            dstPos += 32;
        }
        // The remaining 1..31 bytes go through the table.
        if (count > 0) {
            BYTE_COPIER[count].copy(src, srcPos, dst, dstPos);
        }
    }

    /**
     * Shared signature of the table entries, so a tail length selects its copier by index.
     */
    private interface ByteCopier {

        void copy(@NotNull byte[] src, int srcPos, @NotNull byte[] dst, int dstPos);
    }

    private static void copy1Byte(@NotNull byte[] src, int srcPos, @NotNull byte[] dst, int dstPos) {
        dst[dstPos] = src[srcPos];
    }

    /**
     * Writes the two bytes swapped; copy3Bytes likewise reverses three.
     */
    private static void copy2Bytes(@NotNull byte[] src, int srcPos, @NotNull byte[] dst, int dstPos) {
        dst[dstPos] = src[srcPos + 1];
        dst[dstPos + 1] = src[srcPos];
    }

    private static void copy3Bytes(@NotNull byte[] src, int srcPos, @NotNull byte[] dst, int dstPos) {
        dst[dstPos] = src[srcPos + 2];
        dst[dstPos + 1] = src[srcPos + 1];
        dst[dstPos + 2] = src[srcPos];
    }

    /**
     * Four- and eight-byte groups keep their byte order, unlike the 2- and 3-byte copiers.
     */
    private static void copy4Bytes(@NotNull byte[] src, int srcPos, @NotNull byte[] dst, int dstPos) {
        System.arraycopy(src, srcPos, dst, dstPos, 4);
    }

    private static void copy8Bytes(@NotNull byte[] src, int srcPos, @NotNull byte[] dst, int dstPos) {
        System.arraycopy(src, srcPos, dst, dstPos, 8);
    }

    /**
     * Writes the upper eight source bytes first, then the lower eight.
     */
    private static void copy16Bytes(@NotNull byte[] src, int srcPos, @NotNull byte[] dst, int dstPos) {
        copy8Bytes(src, srcPos + 8, dst, dstPos);
        copy8Bytes(src, srcPos, dst, dstPos + 8);
    }
}
