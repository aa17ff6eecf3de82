package de.torrino.ac.io.dwg;

import de.torrino.ac.fonts.FontFormat;

import java.io.EOFException;
import java.io.IOException;

/**
 * Input bit stream.
 *<p>
 * The first bit read is the most significant bit of the first byte.
 * The stream is set up to start at the given absolute bit position.
 */
class BitStream {
    /** Masks for given bits, with {@code MASKS[i]} having {@code i} bits. */
    final static int[] MASKS = new int[33];

    static {
        // After the loop, MASKS[i] has the lowest i bits set: MASKS[0] is 0, MASKS[3] is 0x7 and
        // MASKS[32] is all ones.
        int mask = 0xFFFFFFFF;
        for (int i = 32; i>= 0; i--) {
            MASKS[i] = mask;
            mask >>>= 1;
        }
    }

    private final StreamHolder holder;
    private final long startBit;
    private final long endBit;

    /** Current byte position. */
    private long bytePos;

    /** Temporary bits during reading */
    private int bitBuffer;
    /** Number of bits in {@link #bitBuffer} */
    private int bitCount = 0;

    /**
     * Start and end are absolute bit positions in the holder's source; the start must lie inside
     * them or construction fails.
     */
    public BitStream(final StreamHolder holder, final long startBit, final long endBit) throws EOFException {
        this.holder = holder;
        this.startBit = startBit;
        this.endBit = endBit;
        seek(new BitPosition(startBit));
    }

    /**
     * Same holder, next start bit, given length in bits.
     * @return a new bit stream from {@code start} with length {@code length}
     * @throws EOFException if the new stream cannot be positioned at {@code start}
     */
    public BitStream slice(final long start, final long length) throws EOFException {
        // The slice shares the holder, so a decoder set on either stream applies to both.
        return new BitStream(this.holder, start, start + length);
    }

    public void setDecoder(final FontFormat decoder) {
        this.holder.decoder = decoder;
    }

    public FontFormat getDecoder() {
        return this.holder.decoder;
    }

    public String decode(final byte[] buffer, final int offset, final int length) {
        return this.holder.decoder.decode(buffer, offset, length);
    }

    /**
     * Drops buffered bits, so the next read starts at the next whole byte. Returns how many bits
     * were skipped.
     */
    public int takeBitCount() {
        final int ret = bitCount;
        bitCount = 0;
        return ret;
    }

    protected int readByte() {
        try {
            // Only the first bit of the byte is checked against the end.
            if (8 * bytePos >= endBit) {
                throw new EOFException("Trying to read after end of bit stream!");
            }
            int ret = holder.source.readByte(bytePos++);
            if (ret < 0) {
                throw new EOFException();
            }
            return ret;
        } catch (Throwable t) {
            // Rethrown unchecked so that readBits need not declare I/O exceptions.
            throw sneakyThrow(t);
        }
    }

    public void readBytes(final byte[] buffer, int offset, final int length) throws IOException {
        if (length == 0)
            return;
        // The bulk copy is possible only when the stream is byte aligned.
        if (bitCount == 0) {
            if (8 * (bytePos + length) > endBit) {
                throw new EOFException("Trying to read after end of bit stream!");
            }
            int soFar = 0;
            do {
                int read = holder.source.readBytes(bytePos, buffer, offset, length - soFar);
                if (read == 0) {
                    throw new EOFException();
                }
                bytePos += read;
                offset += read;
                soFar += read;
            } while (soFar < length);
        } else {
            for (int j = 0; j < length; j++) {
                // When unaligned, each output byte is built from bits of two source bytes.
                buffer[offset + j] = (byte) readBits(8);
            }
        }
    }

    /**
     * Bits come most significant first. A 32-bit read may give a negative int.
     */
    int readBits(int count) {
        assert count >= 0 && count <= 32;
        int ret = 0;
        if (bitCount > 0) {
            // Take bits from the bit buffer first
            if (count == bitCount) {
                bitCount = 0;
                return bitBuffer;
            }
            if (count < bitCount) {
                // need only a few bits still
                int tmp = bitBuffer >>> (bitCount - count) & MASKS[count];
                bitCount -= count;
                bitBuffer &= MASKS[bitCount];
                return tmp;
            }
            // Return all bits and continue from there
            ret = bitBuffer;
            count -= bitCount;
            bitCount = 0;
        }

        // Here the bit buffer is empty
        // Read as many bytes as possible
        while (count >= 8) {
            ret <<= 8;
            ret |= readByte();
            count -= 8;
        }
        // Assert count < 8
        if (count > 0) {
            // The whole byte is fetched, and its unused low bits stay buffered.
            bitBuffer = readByte();
            ret <<= count;
            ret |= ((bitBuffer >>> (8 - count)) & MASKS[count]);
            bitCount = 8 - count;
            bitBuffer &= MASKS[bitCount];
        }
        return ret;
    }

    /**
     * Returns the current position within the bit stream.
     * @return the current position within the bit stream
     */
    public BitPosition getPosition() {
        if (bitCount > 0) {
            // With bits buffered, bytePos already points past the partly used byte. For example, 3
            // bits left means bit 5 of byte bytePos - 1.
            return new BitPosition(bytePos - 1, 8 - bitCount);
        }
        return new BitPosition(bytePos, 0);
    }

    /**
     * Seeks to a given position at the bit stream.
     * @param position the new position
     * @throws EOFException if the new position would be before the start or beyond the end
     */
    public void seek(final BitPosition position) throws EOFException {
        // The end position itself is allowed, so the stream can sit exactly at its end.
        final long bits = position.getRawBits();
        if (bits < startBit) {
            throw new EOFException("Trying to position before start of bit stream!");
        }
        if (bits > endBit) {
            throw new EOFException("Trying to position after end of bit stream!");
        }
        bytePos = position.getByteOffset();
        // The buffer is cleared first, then the leading bits of the byte are consumed, so the rest
        // of it stays buffered.
        bitCount = 0;
        if (position.getBitIndex() != 0) {
            readBits(position.getBitIndex());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
