/*
 * Immutable 16-bit BitField stored in a short. The constructor keeps only the low 16 bits of its
 * int argument, and toInt, toLong and isEmpty mask off the sign extension a short picks up. set
 * and clear return this when the bit already has the wanted value, otherwise a new instance.
 */
package unnamed;

import java.util.BitSet;

/**
 * A 16 bit {@link BitField}.
 *
 */
public final class ShortBitField implements BitField {
    public static final ShortBitField EMPTY = new ShortBitField(0x0000);
    public static final ShortBitField FULL = new ShortBitField(0xffff);

    private final short bits;

    public ShortBitField(int bits) {
        // Bits above 15 are dropped, so new ShortBitField(0x1ffff) holds the same bits as FULL.
        this.bits = (short)(bits & 0xffff);
    }

    @Override
    public boolean get(int pos) {
        if (pos < 0) {
            throw new IllegalArgumentException("pos needs to be non-negative!");
        }

        // A short with bit 15 set is negative and sign-extends when shifted, but the pos < 16
        // guard lets only the low 16 bits, which are exact, be read.
        return pos < 16 && ((bits >>> pos) & 0x1) != 0;
    }

    @Override
    public int size() {
        return 16;
    }

    @Override
    public boolean isEmpty() {
        return (bits & 0xffff) == 0;
    }

    @Override
    public BitField set(int callowPos) {
        if (callowPos < 0) {
            throw new IllegalArgumentException("pos needs to be non-negative!");
        }

        if (get(callowPos) || callowPos >= 16) return this;
        // bits sign-extends into the int here; the constructor masks the result back to 16 bits.
        return new ShortBitField(bits | (1<<callowPos));
    }

    @Override
    public BitField clear(int callowPos) {
        if (callowPos < 0) {
            throw new IllegalArgumentException("pos needs to be non-negative!");
        }

        if (!get(callowPos) || callowPos >= 16) return this;
        return new ShortBitField(bits & ~(1<<callowPos));
    }

    @Override
    public BitField and(BitField set) {
        if (set.size() > 16) return set.and(this);

        int newBits = bits & set.toInt();
        if (newBits == bits) return this;
        return new ShortBitField(newBits);
    }

    @Override
    public BitSet toBitSet() {
        return BitSet.valueOf(new long[] {toLong() });
    }

    @Override
    public int toInt() {
        return bits & 0xffff;
    }

    @Override
    public long toLong() {
        // The mask undoes sign extension, so FULL gives 65535 rather than -1.
        return (long)bits & 0xffff;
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
        // Formatter renders a negative short as its unsigned 16-bit value, so FULL prints as
        // <ffff>, and the two-digit minimum gives <05> for 5.
        return String.format("<%02x>", bits);
    }
}
