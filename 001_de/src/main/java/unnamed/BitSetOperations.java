package unnamed;

/**
 * Operations on {@link BitField}s.
 *
 */
public interface BitSetOperations {
    /**
     * Tests for a subset relation with the given bit field.
     *
     * @param   rhs the bit field to test
     * @return  the result of the test
     */
    boolean isSubsetOf(BitField rhs);

    /**
     * Combines with the given bit field by a logical AND.
     *
     * @param set a bit field
     * @return the combined bit field
     */
    BitField and(BitField set);

    /**
     * Combines with the given bit field by a logical OR.
     *
     * @param set a bit field
     * @return the combined bit field
     */
    BitField or(BitField set);
}
