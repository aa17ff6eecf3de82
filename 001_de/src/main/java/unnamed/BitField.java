package unnamed;

import java.util.BitSet;

/**
 * A <tt>BitField</tt> is a very light-weight bit array.
 *
 */
public interface BitField {
    /**
     * Sets the bit specified by the index to {@code true}.
     *
     * @param  bitIndex a bit index
     * @return a bit field with the given bit set
     * @throws IllegalArgumentException if the specified index is negative
     */
    BitField set(int bitIndex);

    /**
     * Sets the bit specified by the index to {@code false}.
     *
     * @param  bitIndex the index of the bit to be cleared
     * @return a bit field with the given bit cleared
     * @throws IllegalArgumentException if the specified index is negative
     */
    BitField clear(int bitIndex);

    /**
     * Returns the value of the bit with the specified index.
     *
     * @param  bitIndex the bit index
     * @return the value of the bit with the specified index
     * @throws IllegalArgumentException if the specified index is negative
     */
    boolean get(int bitIndex);

    /**
     * Returns the number of bits in this field.
     *
     * @return the number of bits in this field
     */
    int size();

    /**
     * Returns true if this field contains no bits that are set
     * to {@code true}.
     *
     * @return boolean indicating whether this field is empty
     */
    boolean isEmpty();

    /**
     * Returns the logical AND of this bit field and the given one.
     *
     * @param set a bit field
     * @return the combined bit field
     */
    BitField and(BitField set);

    /**
     * Converts this bit set to a new <tt>BitSet</tt>.
     */
    BitSet toBitSet();

    /**
     * Converts this bit set to an integer.
     */
    int toInt();

    /**
     * Converts this bit set to an long.
     */
    long toLong();
}
