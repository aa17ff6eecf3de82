/*
 * Immutable 32-bit BitField over a single int. set and clear return this when the bit already has
 * the wanted value, and and returns this when the result is unchanged; otherwise each returns a
 * new instance. Positions from 32 upward always read as clear and are ignored by set and clear,
 * and equals accepts any BitField and defers the comparison to BitFieldUtils.
 */
package unnamed;

import java.util.BitSet;

/**
 * An <strong>Integer</strong> {@link BitField}.
 *
 */
public final class IntBitField implements BitField {
    public static final IntBitField EMPTY = new IntBitField(0x000000000);
    public static final IntBitField FULL = new IntBitField(0xffffffff);

    private final int bits;

    public IntBitField(int bits) {
        this.bits = bits;
    }

    @Override
    public boolean get(int pos) {
        if (pos < 0) {
            throw new IllegalArgumentException("pos needs to be non-negative!");
        }

        // The pos < 32 test must come first, because Java masks int shift distances to five bits;
        // without it, get(33) would report bit 1.
        return pos < 32 && ((bits >>> pos) & 0x1) != 0;
    }

    @Override
    public int size() {
        return 32;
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

        // Out-of-range positions return this unchanged, so 1 << callowPos is only evaluated for 0
        // to 31.
        if (get(callowPos) || callowPos >= 32) return this;
        return new IntBitField(bits | (1<<callowPos));
    }

    @Override
    public BitField clear(int callowPos) {
        if (callowPos < 0) {
            throw new IllegalArgumentException("pos needs to be non-negative!");
        }

        if (!get(callowPos) || callowPos >= 32) return this;
        return new IntBitField(bits & ~(1<<callowPos));
    }

    @Override
    public BitField and(BitField set) {
        // A wider field computes the result instead, so an IntBitField ANDed with a LongBitField
        // returns the LongBitField's 64-bit result, built from this field's zero-extended bits.
        if (set.size() > 32) return set.and(this);

        int newBits = bits & set.toInt();
        if (newBits == bits) return this;
        return new IntBitField(newBits);
    }

    @Override
    public BitSet toBitSet() {
        return BitSet.valueOf(new long[] {toLong() });
    }

    @Override
    public int toInt() {
        return bits;
    }

    @Override
    public long toLong() {
        // Zero-extends, so bits 32 to 63 of the long and of toBitSet are always clear.
        return bits & 0xffffffffL;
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
        // Pads to at least four hex digits, e.g. 5 prints as <0005> and FULL as <ffffffff>.
        return String.format("<%04x>", bits);
    }
}
