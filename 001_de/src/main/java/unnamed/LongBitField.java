/*
 * Immutable 64-bit BitField over a single long. set and clear return this when the bit already has
 * the wanted value, and and returns this when the result is unchanged; otherwise each returns a
 * new instance. Positions from 64 upward read as clear and are ignored by set and clear, and
 * equals defers to BitFieldUtils for any BitField.
 */
package unnamed;

import java.util.BitSet;

/**
 * A <strong>Long</strong> {@link BitField}.
 *
 */
public final class LongBitField implements BitField {
    public static final LongBitField EMPTY = new LongBitField(0x000000000000000L);
    public static final LongBitField FULL = new LongBitField(0xffffffffffffffffL);

    private final long bits;

    public LongBitField(long bits) {
        this.bits = bits;
    }

    @Override
    public boolean get(int pos) {
        if (pos < 0) {
            throw new IllegalArgumentException("pos needs to be non-negative!");
        }

        // The pos < 64 guard matters because long shift distances are masked to six bits, so
        // get(65) would otherwise read bit 1.
        return pos < 64 && ((bits >>> pos) & 0x1) != 0;
    }

    @Override
    public int size() {
        return 64;
    }

    @Override
    public boolean isEmpty() {
        return bits == 0;
    }

    @Override
    public BitField set(int callowPos) {
        if (callowPos < 0) {
            throw new IllegalArgumentException("pos needs to be non-negative!");
        }

        if (get(callowPos) || callowPos >= 64) return this;
        // The 1L literal keeps the shift in long arithmetic; an int 1 << 40 would wrap to 1 << 8.
        return new LongBitField(bits | (1L<<callowPos));
    }

    @Override
    public BitField clear(int callowPos) {
        if (callowPos < 0) {
            throw new IllegalArgumentException("pos needs to be non-negative!");
        }

        if (!get(callowPos) || callowPos >= 64) return this;
        return new LongBitField(bits & ~(1L<<callowPos));
    }

    @Override
    public BitField and(BitField set) {
        // Only a field wider than 64 bits is handed the work; narrower ones such as IntBitField
        // and ShortBitField are read through toLong.
        if (set.size() > 64) return set.and(this);

        long newBits = bits & set.toLong();
        if (newBits == bits) return this;
        return new LongBitField(newBits);
    }

    @Override
    public BitSet toBitSet() {
        return BitSet.valueOf(new long[] {toLong() });
    }

    @Override
    public int toInt() {
        // Keeps only the low 32 bits, e.g. a field whose only set bit is bit 40 gives 0.
        return (int)(bits & 0xffffffffL);
    }

    @Override
    public long toLong() {
        return bits;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || obj instanceof BitField == false) return false;

        return BitFieldUtils.bitsEqual(this, (BitField)obj);
    }

    @Override
    public int hashCode() {
        return BitFieldUtils.hash(toLong());
    }

    @Override
    public String toString() {
        // Pads to at least eight hex digits, so 0x1F prints as <0000001f>.
        return String.format("<%08x>", bits);
    }
}
