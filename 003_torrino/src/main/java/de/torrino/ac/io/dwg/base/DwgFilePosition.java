/*
 * Immutable file position stored as one bit count: the byte position is bitPos / 8 and the offset
 * is the low three bits, so 8 * 10 + 3 = 83 prints as 10:3. Offsets, rounding, equality, hashing
 * and ordering all work on that one value.
 */
package de.torrino.ac.io.dwg.base;

import de.torrino.annotation.NotNull;

/**
 * Standard format for positions within a DWG file. A position consists of a byte position (long)
 * and a bit offset (an int between 0 and 7).
 */
public final class DwgFilePosition implements Comparable<DwgFilePosition> {

    public DwgFilePosition(long bytePosition, int bitOffset) {
        // bitOffset is not range checked, so an offset of 9 just lands one byte further on.
        this(8 * bytePosition + bitOffset);
    }

    public DwgFilePosition(long bitPosition) {
        super();
        bitPos = bitPosition;
    }

    public long getBytePosition() {
        return bitPos / 8;
    }

    /**
     * Returns the bit offset within the byte.
     * 
     * @return bit offset between 0 and 7
     */
    public int getBitOffset() {
        return (int) (bitPos & 7L);
    }

    @NotNull
    public DwgFilePosition withBitOffset(long offset) {
        return new DwgFilePosition(bitPos+offset);
    }

    public DwgFilePosition withByteOffset(long offset) {
        // A byte offset becomes a bit offset by multiplying by 8.
        return withBitOffset(offset << 3);
    }

    @NotNull
    public DwgFilePosition floor() {
        if (getBitOffset() == 0)
            return this;
        // An unaligned position rounds down to the start of its byte, so 83 bits becomes 80.
        return fromBytes(getBytePosition());
    }

    @NotNull
    public DwgFilePosition ceiling() {
        if (getBitOffset() == 0)
            return this;
        // Rounds up to the next byte start, so 83 bits (10:3) becomes 88 (11:0).
        return fromBytes(getBytePosition() + 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        DwgFilePosition that = (DwgFilePosition) obj;

        //noinspection SimplifiableIfStatement
        if (bitPos != that.bitPos) return false;
        return true;
    }

    public long getBitPosition() {
        return bitPos;
    }

    @Override
    public int hashCode() {
        // Folds the high and low halves of the 64-bit value together, as Long.hashCode does.
        return (int) (bitPos ^ (bitPos >>> 32));
    }

    @Override
    public String toString() {
        return String.format("%d:%d", getBytePosition(), getBitOffset());
    }

    @Override
    public int compareTo(@NotNull DwgFilePosition other) {
        return Long.compare(bitPos, other.bitPos);
    }

    public static DwgFilePosition fromBytes(long bytePosition) {
        return new DwgFilePosition(8 * bytePosition);
    }

    private final long bitPos;
}
