package de.torrino.ac.io.dwg;

import unnamed.ByteUtils;

/**
 * Decompresses compressed DWG data, which consists of literal runs
 * and back references into the already decompressed data.
 */
public class R2007Decompressor {

    /**
     * Holds the current opcode byte, unsigned in 0..255; readOpcodeParams and readLength both read
     * it, and some cases replace it with a following byte.
     */
    private int opcode = 0;
    /**
     * Distance back from the current destination position to the start of a match; at least 1
     * after any readOpcodeParams case.
     */
    private int matchOffset = 0;
    /**
     * Shared length: a literal run length before copyLiteral, a match length while copying a back
     * reference.
     */
    private int length = 0;

    /** Position in the source byte array */
    private int position;

    /**
     * Decompresses 'src' into 'dst'
     * @param src   the source array
     * @param start start position within source array
     * @param size  number of bytes to read from 'src'
     * @param dst   the destination array
     */
    public void decompress(final byte[] src, final int start, final int size, final byte[] dst) {
        // The state is reset on every call, so one instance can be reused but must not be shared
        // between threads.
        position = start;
        // The end is exclusive; dst must be large enough for the whole output, because nothing
        // here checks its bounds.
        final int end = position + size;
        // Output always starts at index 0 of dst; only the source side is offset by start.
        int dstPosition = 0;
        matchOffset = 0;
        length = 0;

        // Reads the first byte before the bounds check, so size must be at least 1.
        opcode = ByteUtils.toUnsignedInt(src[position]); position++;

        // Check whether there is (supposedly) a literal length.
        if (position < end) {
            // Only a first opcode with high nibble 2 takes its length from the third following
            // byte, and the two bytes before it are skipped unread.
            if ((opcode & 0xF0) == 0x20) {
                // The low 3 bits of the third following byte give the literal length.
                position += 3;
                // Example: if the third following byte is 0x45, the literal length is 0x45 & 7 =
                // 5.
                length = ByteUtils.toUnsignedInt(src[position-1]);
                length = length & 0x7;
            }

            // Alternate literal runs and back references until the source range is consumed.
            while (position < end) {
                // When length is still 0 here, copyLiteral decodes the run length from the current
                // opcode.
                dstPosition = copyLiteral(src, dst, dstPosition);
                // A source that ends right after a literal run finishes here, without reading
                // another opcode.
                if (position >= end) {
                    break;
                }

                // copyCompressed leaves length set to the next literal run length, or 0 when that
                // length must be decoded again.
                dstPosition = copyCompressed(src, end, dst, dstPosition);
            }
        }
    }

    /**
     * Copies one literal run and returns the destination position after it.
     */
    private int copyLiteral(byte[] src, byte[] dst, int dstPosition) {
        if (0 == length) {
            // Only a zero length is decoded from the opcode; a nonzero length from opcode bits is
            // used as it is.
            readLength(src);
        }

        // The literal bytes are reordered in blocks, not copied straight through; see copyBlocks.
        copyBlocks(src, position, dst, dstPosition, length);
        // copyBlocks works on copies of the indexes, so both positions are advanced here.
        position += length;
        dstPosition += length;
        return dstPosition;
    }

    /**
     * Decodes back references until an opcode carries a literal length or the source is consumed,
     * and returns the new destination position.
     */
    private int copyCompressed(byte[] src, int end, byte[] dst, int dstPosition) {
        length = 0;

        // The opcode right after a literal run is always treated as a back reference, even with a
        // high nibble of 0 or 15.
        opcode = ByteUtils.toUnsignedInt(src[position]); position++;

        // False only on the first pass, so the opcode read just above is not replaced before it is
        // decoded.
        boolean literalPartRead = false;
        while(true) {
            if (literalPartRead) {
                opcode = ByteUtils.toUnsignedInt(src[position]); position++;

                // A zero high nibble ends the back references; a literal run follows.
                if ((opcode >> 4) == 0) {
                    // length is still 0 here, so the next copyLiteral decodes the run length from
                    // this opcode.
                    return dstPosition;
                }

                // A high nibble of 15 is cleared, so the opcode is handled like case 0.
                if ((opcode >> 4) == 15) {
                    // Example: 0xF3 becomes 0x03, which takes case 0 with a length of 3 + 0x13 =
                    // 22.
                    opcode = opcode & 0xF;
                }
            }
            // Updates length, matchOffset and position, and may replace opcode with the following
            // byte whose low 3 bits are read below.
            readOpcodeParams(src);

            // Must run before dstPosition advances, because the offset is measured back from the
            // current position.
            copyOverlap(dst, dstPosition, length, matchOffset);
            dstPosition += length;

            // The low 3 bits of the opcode give the length of the following literal run.
            length = opcode & 0x07;
            // A nonzero length is the literal run that follows; with zero, another opcode is read
            // on the next pass.
            if (length != 0 || position >= end) {
                return dstPosition;
            }
            literalPartRead = true;
        }
    }

    /**
     * The high nibble selects the layout; a value of 3 or more is itself the match length.
     */
    private void readOpcodeParams(final byte[] src) {
        switch (opcode >> 4) {

            case 0:
                // Offset from the next byte and 4 bits of the byte after it,
                // which may also extend the length.
                length = (opcode & 0xF) + 0x13;
                matchOffset = ByteUtils.toUnsignedInt(src[position]); position++;
                opcode = ByteUtils.toUnsignedInt(src[position]); position++;
                // Bit 7 of the following byte adds 16; for example, opcode 0x05 with 0x80 gives 5
                // + 0x13 + 16 = 40.
                length = ((opcode >> 3) & 0x10) + length;
                // Bits 3..6 supply offset bits 8..11, and the + 1 keeps the offset at least 1.
                matchOffset = (((opcode) & 0x78) << 5) + 1 + matchOffset;
                break;

            case 1:
                /* Offset from the next byte and the top 5 bits of the byte after it. */
                length = (opcode & 0xF) + 3;
                matchOffset = ByteUtils.toUnsignedInt(src[position]); position++;
                opcode = ByteUtils.toUnsignedInt(src[position]); position++;
                // Example: 0x10 then 0x08 gives an offset of (8 << 5) + 1 + 0x10 = 273.
                matchOffset = (((opcode) & 0xF8) << 5) + 1 + matchOffset;
                break;

            case 2:
                /* 16 bit offset; the length is built from the low opcode bits
                   and one or two following bytes. */
                matchOffset = ByteUtils.toUnsignedInt(src[position]); position++;
                // The second byte is the high byte, so the offset is a little-endian 16 bit value.
                matchOffset |= (ByteUtils.toUnsignedInt(src[position]) << 8) & 0xFF00;
                position++;
                // The low 3 bits start the length; for example, opcode 0x23 with a final byte 0x18
                // gives 3 + 0x18 = 27.
                length = opcode & 7;
                if (0 != (opcode & 8)) {
                    // Only the long form adds 1 to the 16 bit offset.
                    matchOffset++;
                    // The next byte supplies length bits 3 and up, for example 0x02 adds 16.
                    length = (ByteUtils.toUnsignedInt(src[position]) << 3) + length;
                    position++;
                    opcode = ByteUtils.toUnsignedInt(src[position]); position++;
                    // The long form adds 0x100, so it covers lengths that the short form cannot
                    // reach.
                    length = length + ((opcode & 0xF8) << 8) + 0x100;
                } else {
                    opcode = ByteUtils.toUnsignedInt(src[position]); position++;
                    // The masked bits are not shifted, so they add a multiple of 8.
                    length = length + (opcode & 0xF8);
                }
                break;

            default:
                /* length is the high nibble, offset from the low nibble and the next byte */
                length = opcode >> 4;
                matchOffset = opcode & 0xF;
                opcode = ByteUtils.toUnsignedInt(src[position]); position++;
                // Example: opcode 0x35 then 0x10 gives a length of 3 and an offset of (0x10 << 1)
                // + 5 + 1 = 38.
                matchOffset = ((opcode & 0xF8) << 1) + matchOffset + 1;
                break;
        }
    }

    /**
     * Decodes a literal run length from opcode; it adds 8, so opcode 0 gives 8.
     */
    private void readLength(final byte[] src) {
        int lastByte;
        length = opcode + 8;
        // Only an opcode of 0x0F reaches 0x17 and reads extension bytes.
        if (length == 0x17) {
            // Example: opcode 0x0F followed by 0x10 gives 0x17 + 0x10 = 39 literal bytes.
            lastByte = ByteUtils.toUnsignedInt(src[position]); position++;
            length += lastByte;

            // Each further 0xFFFF pair adds 0xFFFF and continues; the chain stops at the first
            // other value.
            if (lastByte == 0xFF) {
                do {
                    // Read 2 bytes.
                    lastByte = ByteUtils.toUnsignedInt(src[position]); position++;
                    // The low byte comes first, so each pair is a little-endian 16 bit value.
                    lastByte |= ByteUtils.toUnsignedInt(src[position]) << 8; position++;

                    length += lastByte;
                    // If that short is equals to 0xFFFF, continue.
                } while (lastByte == 0xFFFF);
            }
        }
    }

    /**
     * Copies 'count' bytes starting 'matchOffset' bytes before 'dstPosition' to 'dstPosition'
     * within 'dst'. The source of the copy and the destination may overlap.
     * @param dst   Destination byte array
     * @param dstPosition Start position in destination array
     * @param count Number of bytes to write
     * @param matchOffset    Position the bytes to copy from (counted from the current position in the upward direction)
     */
    private static void copyOverlap(
            final byte[] dst,
            int dstPosition, final int count, final int matchOffset)
    {
        // An offset smaller than count reads bytes this loop has just written, which repeats a
        // short pattern; for example, an offset of 1 repeats one byte.
        int srcPos = dstPosition - matchOffset;
        // endPos is measured on the source side, so the loop stops after exactly count bytes.
        final int endPos = srcPos + count;
        while (srcPos < endPos) {
            // The copy is byte by byte because System.arraycopy acts as if through a temporary
            // copy and would not repeat a pattern when the offset is less than count.
            dst[dstPosition++] = dst[srcPos++];
        }
    }

    /**
     * Copies 'count' literal bytes from src to dst. Within each full 32 byte block
     * the four 8 byte groups are written in reverse order; the rest is handled
     * by the matching copy pattern.
     *
     * @param src   Source byte array
     * @param srcPosition Start position (offset within source)
     * @param dst   Destination byte array
     * @param dstPosition Start position (offset within destination)
     * @param count Number of bytes to write
     */
    private static void copyBlocks(
            final byte[] src, int srcPosition, final byte[] dst, int dstPosition,
            int count)
    {
        // Each 32 byte block writes source offsets 24, 28, 16, 20, 8, 12, 0 and 4 to destination
        // offsets 0 through 28.
        while(count >= 0x20) {
            copy4 (src, srcPosition + 24, dst, dstPosition);
            copy4 (src, srcPosition + 28, dst, dstPosition + 4);
            copy4 (src, srcPosition + 16, dst, dstPosition + 8);
            copy4 (src, srcPosition + 20, dst, dstPosition + 12);
            copy4 (src, srcPosition +  8, dst, dstPosition + 16);
            copy4 (src, srcPosition + 12, dst, dstPosition + 20);
            copy4 (src, srcPosition,      dst, dstPosition + 24);
            copy4 (src, srcPosition + 4,  dst, dstPosition + 28);
            srcPosition += 0x20;
            dstPosition += 0x20;
            count -= 0x20;
        }

        if (count > 0) {
            // Index 0 is null, so the guard is required; the remainder is always 1..31 here.
            copyOps[count].transform(src, srcPosition, dst, dstPosition);
        }
    }

    /**
     * The single-byte case of the copy helpers, used by the remainder patterns.
     */
    static void copyByte(final byte[] src, final int srcPosition, final byte[] dst, final int dstPosition) {
        dst[dstPosition] = src[srcPosition];
    }

    /**
     * Writes the 2 bytes in reverse order.
     */
    static void copySwapped2(final byte[] src, final int srcPosition, final byte[] dst, final int dstPosition) {
        dst[dstPosition] = src[srcPosition + 1];
        dst[dstPosition + 1] = src[srcPosition];
    }

    /**
     * Writes the 3 bytes in reverse order.
     */
    static void copyReversed3(final byte[] src, final int srcPosition, final byte[] dst, final int dstPosition) {
        dst[dstPosition]     = src[srcPosition + 2];
        dst[dstPosition + 1] = src[srcPosition + 1];
        dst[dstPosition + 2] = src[srcPosition];
    }

    /**
     * A straight 4 byte copy; the reordering in copyBlocks comes only from where each call reads
     * and writes.
     */
    static void copy4(final byte[] src, final int srcPosition, final byte[] dst, final int dstPosition) {
        dst[dstPosition]     = src[srcPosition];
        dst[dstPosition + 1] = src[srcPosition + 1];
        dst[dstPosition + 2] = src[srcPosition + 2];
        dst[dstPosition + 3] = src[srcPosition + 3];
    }

    /**
     * Copies two 4 byte groups in their original order.
     */
    static void copy8(final byte[] src, final int srcPosition, final byte[] dst, final int dstPosition) {
        copy4(src, srcPosition, dst, dstPosition);
        copy4(src, srcPosition + 4, dst, dstPosition + 4);
    }

    /**
     * Copies 16 bytes with the two 8 byte halves swapped, while the bytes inside each half keep
     * their order.
     */
    static void copy16(final byte[] src, final int srcPosition, final byte[] dst, final int dstPosition) {
        copy8(src, srcPosition + 8, dst, dstPosition + 0);
        // The upper 8 source bytes go first, so the two halves change places.
        copy8(src, srcPosition, dst, dstPosition + 8);
    }

    /**
     * Indexed by a remaining count of 1..31; index 0 is unused.
     */
    private static final CopyOp[] copyOps = {
            null,
            new CopyPattern1(),
            new CopyPattern2(),
            new CopyPattern3(),
            new CopyPattern4(),
            new CopyPattern5(),
            new CopyPattern6(),
            new CopyPattern7(),
            new CopyPattern8(),
            new CopyPattern9(),
            new CopyPattern10(),
            new CopyPattern11(),
            new CopyPattern12(),
            new CopyPattern13(),
            new CopyPattern14(),
            new CopyPattern15(),
            new CopyPattern16(),
            new CopyPattern17(),
            new CopyPattern18(),
            new CopyPattern19(),
            new CopyPattern20(),
            new CopyPattern21(),
            new CopyPattern22(),
            new CopyPattern23(),
            new CopyPattern24(),
            new CopyPattern25(),
            new CopyPattern26(),
            new CopyPattern27(),
            new CopyPattern28(),
            new CopyPattern29(),
            new CopyPattern30(),
            new CopyPattern31(),
    };
}
