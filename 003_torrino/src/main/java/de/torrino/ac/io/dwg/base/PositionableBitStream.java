package de.torrino.ac.io.dwg.base;

import de.torrino.ac.fonts.Unicode;
import de.torrino.annotation.NotNull;

import java.io.EOFException;
import java.io.IOException;

/**
 * A stream class that handles Little Endian order, as it is used for
 * reading from DWG/DXF streams and entity properties/fields
 */
public class PositionableBitStream {


    /**
     * Information about the actual input. This information is extracted from an instance of
     * {@link PositionableBitStream} and will be used as container for creating partially based
     * instances of {@link PositionableBitStream}.
     */
    public static class InputInfo {
        @NotNull
        public final PositionableInputStream stream;
        /**
         * The mapper is mutable and shared by every stream built from this InputInfo, including
         * those built through partial().
         */
        @NotNull
        public Unicode.UnicodeMapper mapper;

        public InputInfo(@NotNull PositionableInputStream stream, @NotNull Unicode.UnicodeMapper mapper) {
            this.stream = stream;
            this.mapper = mapper;
        }
    }

    /** create a new instance; the bit range [minPos..maxPos[ is the legal range for this stream */
    public PositionableBitStream(@NotNull InputInfo input, long minPos, long maxPos) throws IOException {
        super();
        this.input = input;
        minPosition = minPos;
        maxPosition = maxPos;
        // minPos and maxPos are bit positions. setPosition checks that range and pre-reads any bit
        // offset.
        setPosition(new DwgFilePosition(minPos));
    }

    /**
     * Constructs a new instance for the same input as this instance. <em>If the input stream should be parsed with streaming
     * parsing, be aware of the race conditions!</em> A stream input should only be used <em>sequentionally</em>.
     * @param minPos start of the resulting legal range
     * @param len length of the resulting legal range
     * @return a new, selfcontained instance of {@link PositionableBitStream}.
     * @throws IOException on any IO problem
     */
    @NotNull
    public PositionableBitStream partial(long minPos, long len) throws IOException {
        // The new instance shares this input and its text mapper; minPos and len are in bits.
        return new PositionableBitStream(input, minPos, minPos+len);
    }

    private static final int [] MASKS;

    static {
        int i;
        MASKS = new int [33];
        int msk = 0xFFFFFFFF;
        // MASKS[i] has the low i bits set, for example MASKS[3] = 7, MASKS[0] = 0 and MASKS[32] =
        // -1. The unsigned shift keeps zeros coming in from the top.
        for (i=32; i>=0; --i, msk >>>= 1)
            MASKS[i] = msk;
    }

    /** a mask with 8 bits set */
    public static final int MASK8 = MASKS[8];

    public static int bitmask(int numBits) { return MASKS[numBits]; }


    public void setTextMapper(@NotNull Unicode.UnicodeMapper mapper) {
        input.mapper = mapper;
    }

    @NotNull
    public Unicode.UnicodeMapper getTextMapper() {
        return input.mapper;
    }

    @NotNull
    public String bytesToUnicode(@NotNull byte[] ucd, int ofs, int len) {
        return input.mapper.bytesToUnicode(ucd, ofs, len);
    }

    /**
     * Drops the unread bits of a partly consumed byte, so the next read starts at a byte boundary.
     * Returns how many bits were dropped.
     */
    public int adjustToByteBorder() {
        int result = bitsLeft;
        bitsLeft = 0;
        return result;
    }

    protected int nextByteFromStream() throws IOException {
        // position counts bytes while maxPosition counts bits, hence the factor 8.
        if (8*position >= maxPosition)
            throw new EOFException("Trying to read after end of bit stream!");
        int result = input.stream.read(position++);
        if (result < 0)
            throw new EOFException();
        return result;
    }

    public void readBytes(@NotNull byte[] buffer, int fromIndex, int len) throws IOException {
        if (len == 0) return;
        // Only byte-aligned reads can copy straight from the stream. Otherwise each byte is
        // assembled from two stream bytes.
        if (bitsLeft == 0) {
            if (8*(position+len) > maxPosition)
                throw new EOFException("Trying to read after end of bit stream!");
            int nRead;
            int nTotalRead = 0;
            do {
                nRead = input.stream.read(position, buffer, fromIndex, len - nTotalRead);
                // The loop is needed because a read may return fewer bytes than requested.
                if (nRead == 0) throw new EOFException();
                position += nRead;
                fromIndex += nRead;
                nTotalRead += nRead;
            } while (nTotalRead < len);
        } else {
            while (len-- > 0)
                buffer[fromIndex++] = (byte) nextBitsI(8);
        }
    }

    /**
     * Bits are taken most significant first and kept in read order. For example, with pending bits
     * 101, nBits = 5 and a next byte of 11000000, the result is 10111 and 6 zero bits stay
     * pending.
     */
    public int nextBitsI(int nBits) throws IOException {
        assert(nBits >= 0 && nBits <= 32);
        int result = 0;

        if (bitsLeft > 0) {
            // we have a bits pushed back
            if (nBits == bitsLeft) {
                // easy: all bits pushed back
                bitsLeft = 0;
                // lastByte is always masked down to its pending bits, so it can be returned as is.
                return lastByte;
            }
            if (nBits < bitsLeft) {
                // easy: hack off last nBits and return them
                result = (lastByte >>> (bitsLeft - nBits)) & MASKS[nBits];
                bitsLeft -= nBits;
                lastByte &= MASKS[bitsLeft];
                return result;
            }
            result = lastByte;
            nBits -= bitsLeft;
            bitsLeft = 0;
        }

        // quickly kill full bytes
        while (nBits >= 8) {
            result <<= 8;
            result |= nextByteFromStream();
            nBits -= 8;
        }

        // now kill the remaining bits
        if (nBits > 0) {
            lastByte = nextByteFromStream();
            // add the needed bits to the result
            result <<= nBits;
            // shift the remaining bits to the LSB's of the result
            result |= ( lastByte >>> (8 - nBits)) & MASKS[nBits];
            // and push back the remaining bits in lastByte
            bitsLeft = 8 - nBits;
            lastByte &= MASKS[bitsLeft];
        }

        return result;
    }

    @NotNull
    public DwgFilePosition getPosition() {
        // The pending bits belong to the byte before position, so the offset points back into that
        // byte.
        if (bitsLeft > 0)
            return new DwgFilePosition(position-1, 8-bitsLeft);
        return new DwgFilePosition(position, 0);
    }

    public void setPosition(@NotNull DwgFilePosition pos) throws IOException {
        long bitPos = pos.getBitPosition();
        if (bitPos < minPosition)
            throw new EOFException("Trying to position before start of bit stream!");
        if (bitPos > maxPosition)
            throw new EOFException("Trying to position after end of bit stream!");
        // Repositioning re-reads the target byte and consumes bitOffset bits, leaving the rest
        // pending.
        position = pos.getBytePosition();
        bitsLeft = 0;
        if (pos.getBitOffset() != 0)
            nextBitsI(pos.getBitOffset());
    }

    protected static final String I18N_PREFIX = "de.torrino.dwg.BitReader.";

    public static final String I18N_INVALID_VALUE = I18N_PREFIX + "err!InvalidValue";


    @NotNull
    private final InputInfo input;
    private final long minPosition;
    private final long maxPosition;
    private long position;
    /**
     * lastByte holds the bitsLeft unread low bits of byte position - 1.
     */
    private int lastByte, bitsLeft = 0;
}
