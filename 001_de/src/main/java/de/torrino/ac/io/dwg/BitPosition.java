package de.torrino.ac.io.dwg;

/**
 * Bit-granular position in a stream, stored as the absolute number of bits from the start of the stream.
 * The position {@code 5:2} is byte #5, bit #2 (both zero-relative).
 */
public final class BitPosition implements Comparable {
    /**
     * Absolute bit count: byte 5, bit 2 is stored as 42.
     */
    private final long bits;

    /**
     * Constructs a bit position from a byte and a bit offset.
     * @param byteOffset byte location
     * @param bitOffset bit location in the range {@code 0}&hellip;{@code 7}, zero-relative
     */
    public BitPosition(long byteOffset, int bitOffset) {
        // bitOffset is not range-checked, so (5, 9) is the same position as (6, 1): both are bit
        // 49.
        this(byteOffset * 8 + bitOffset);
    }

    /**
     * Constructs a bit position from the raw bit number.
     * @param bits bit position
     */
    public BitPosition(long bits) {
        this.bits = bits;
    }

    /**
     * @return absolute byte location of this stream location
     */
    public long getByteOffset() {
        // For negative positions, bits / 8 rounds toward zero while bits & 7 stays in 0..7, so -1
        // reads as 0:7.
        return bits / 8;
    }

    /**
     * @return the bit location in the range {@code 0}&hellip;{@code 7}, zero-relative
     */
    public int getBitIndex() {
        return (int)(bits & 0x07);
    }

    /**
     * Offsets this {@link BitPosition} by a number of bits.
     * @param bits the offset (negative possible)
     * @return a new object encoding the location
     */
    public BitPosition plusBits(long bits) {
        return new BitPosition(this.bits + bits);
    }

    /**
     * Offsets this {@link BitPosition} by a number of bytes.
     * @param bytes the offset (negative possible)
     * @return a new object encoding the location
     */
    public BitPosition plusBytes(long bytes) {
        // The shift multiplies by 8, also for negative offsets.
        return plusBits(bytes << 3);
    }

    /**
     * Aligns this {@link BitPosition} to the next byte boundary, if it's not already on one.
     * @return this position if its bit index is zero, otherwise the start of the following byte
     */
    public BitPosition alignToByte() {
        final int bitIndex = getBitIndex();
        if (bitIndex == 0) return this;
        // Example: 5:3 becomes 6:0.
        return ofByte(getByteOffset() + 1);
    }

    @Override
    public boolean equals(Object x) {
        if (this == x) return true;
        if (x == null || getClass() != x.getClass()) return false;

        BitPosition bitPosition = (BitPosition) x;

        if (bits != bitPosition.bits) return false;

        return true;
    }


    public long getRawBits() {
        return bits;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits together, the same way Long.hashCode does.
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return String.format("%d:%d", getByteOffset(), getBitIndex());
    }

    /**
     * Compares to another stream location.
     *
     * @param other bit location
     * @return the integer comparison of the absolute bit numbers
     */
    public int compareBits(BitPosition other) {
        return Long.compare(bits, other.bits);
    }

    public static BitPosition ofByte(long byteOffset) {
        return new BitPosition(byteOffset * 8);
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for anything but a BitPosition, and NullPointerException for
        // null.
        return compareBits((BitPosition)o);
    }
}
