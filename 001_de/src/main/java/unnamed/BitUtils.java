package unnamed;

public class BitUtils {

    /**
     * Calculates Java's hashCode of a Long-instance from its primitive long value.
     *
     * @param x long
     * @return hash code equal to the one of Long.valueOf(x)
     */
    public static int hashLong(final long x) {
        // XORs the high and low 32-bit halves, as Long.hashCode does; e.g. 0x0000000100000002L
        // gives 1 ^ 2 = 3.
        return (int) ((x >>> 32) & 0xffffffffL) ^ (int) (x & 0xffffffffL);
    }

    /**
     * Checks if two bit fields are equal, i.e. bits that don't exist for the other
     * are zero and corresponding bits are equal.
     *
     * @param m1 first bit field
     * @param m2 second bit field
     * @return <code>true</code> for equality
     */
    public static boolean bitsEqual(BitField m1, BitField m2) {
        // m1 or m2 could be longer bit-masks, make sure m1 references the longer
        {
            // After the swap m1 is never shorter than m2, so the loops below work the same
            // whichever order the arguments came in.
            if (m1.size() < m2.size()) {
                BitField h = m2;
                m2 = m1;
                m1 = h;
            }
        }

        // m1 might be larger than m2
        // if so m1 must only contain zero bits
        {
            // Bits past the shorter field count as zero, so any set bit there makes the fields
            // unequal.
            for (int i = m1.size() - 1; i >= m2.size(); --i) {
                if (m1.get(i)) {
                    return false;
                }
            }
        }

        // loop corresponding bits
        for (int i = m2.size() - 1; i >= 0; --i) {
            boolean bit1 = m1.get(i);
            boolean bit2 = m2.get(i);
            if (bit1 != bit2) {
                return false;
            }
        }

        return true;
    }

    public static <T extends Enum<T> & BitSetOperations> boolean setsEqual(EnumFlags<T> setA, EnumFlags<T> setB) {
        return bitsEqual(setA.getBits(), setB.getBits());
    }

}
