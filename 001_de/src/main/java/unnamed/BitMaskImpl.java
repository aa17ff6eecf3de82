/*
 * Immutable BitField over a java.util.BitSet. The set, clear and and methods clone the bits,
 * change the clone and wrap it, while set and clear return this when the bit already has the
 * wanted value. Equality goes through BitUtils.bitsEqual, so it compares bit by bit with any
 * BitField.
 */
package unnamed;

import java.util.BitSet;

public final class BitMaskImpl implements BitField {

    public static final BitMaskImpl EMPTY = new BitMaskImpl(new BitSet());

    private final BitSet bits;

    /**
     * copy is false only for BitSets already cloned inside this class, so they are not cloned a
     * second time.
     */
    private BitMaskImpl(final boolean copy, final BitSet bits) {
        this.bits = copy ? (BitSet) bits.clone() : bits;
    }

    public BitMaskImpl(final BitSet bits) {
        this(true, bits);
    }

    @Override
    public boolean get(final int i) {
        return this.bits.get(i);
    }

    @Override
    public int size() {
        // BitSet.size is the allocated capacity in bits, a multiple of 64, not the highest set bit
        // plus one.
        return this.bits.size();
    }

    @Override
    public boolean isEmpty() {
        return this.bits.isEmpty();
    }

    @Override
    public BitField set(final int i) {
        if (this.get(i)) {
            return this;
        }

        final BitSet n = (BitSet) this.bits.clone();
        n.set(i);
        return new BitMaskImpl(false, n);
    }

    @Override
    public BitField clear(final int i) {
        if (!this.get(i)) {
            return this;
        }
        final BitSet n = (BitSet) this.bits.clone();
        n.clear(i);
        return new BitMaskImpl(false, n);
    }

    @Override
    public BitField and(final BitField m) {
        final BitSet n = (BitSet) this.bits.clone();
        n.and(m.toBitSet());
        return new BitMaskImpl(false, n);
    }

    @Override
    public BitSet toBitSet() {
        return (BitSet) this.bits.clone();
    }

    @Override
    public int toInt() {
        return (int) this.toLong();
    }

    @Override
    public long toLong() {
        // Only the first 64 bits count; toLongArray is empty when no bit is set, hence the check.
        return this.bits.isEmpty() ? 0L : this.bits.toLongArray()[0];
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || !(o instanceof BitField)) {
            return false;
        }

        return BitUtils.bitsEqual(this, (BitField) o);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (long l : this.bits.toLongArray()) {
            hash ^= BitUtils.hashLong(l);
        }

        return hash;
    }

    @Override
    public String toString() {
        return String.format("<%s>", this.bits);
    }

}
