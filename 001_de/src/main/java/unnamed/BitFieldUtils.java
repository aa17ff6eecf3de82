package unnamed;

/**
 * Helpers for the {@link BitField} implementations.
 */
final class BitFieldUtils {

    private BitFieldUtils() {
    }

    /**
     * Do two bit fields hold the same bits? Fields of different sizes are equal when all their set
     * bits are equal, e.g. a short and an int field both holding 0x11.
     */
    static boolean bitsEqual(final BitField a, final BitField b) {
        // Only the toLong values are compared, so the type and size of the fields play no part.
        return a.toLong() == b.toLong();
    }

    /**
     * @return the hash code of the bits of a field, as given by {@link BitField#toLong()}; equal
     *         bits give equal hashes whatever the field size
     */
    static int hash(final long bits) {
        // Agrees with bitsEqual: equal toLong values always give equal hashes.
        return Long.hashCode(bits);
    }
}
