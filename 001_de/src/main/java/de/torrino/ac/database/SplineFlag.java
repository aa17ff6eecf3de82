package de.torrino.ac.database;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;
import unnamed.EnumFlags;

/**
 * Spline flags.
 *
 * @see Spline#getFlags()
 */
public enum SplineFlag implements BitSetOperations
{
    /**
     * The spline is closed.
     */
    Closed              (0),
    /**
     * The spline is periodic.
     */
    Periodic            (1),
    /**
     * The spline is rational.
     */
    Rational            (2),
    /**
     * The spline is planar.
     */
    Planar              (3),
    /**
     * The spline is linear.
     */
    Linear              (4),
    /**
     * Bit positions are given by index, not as masks: Closed is bit 0 (value 1) and Linear is bit
     * 4 (value 16). The bits above 4 lie outside the 0x1f mask used when knot parameters are not
     * written.
     */
    ControlFrameShow (9),
    UseKnotParameter (10);

    private final BitSetOperations bits;

    SplineFlag(final int bit)
    {
        this.bits = CodecRegistry.of(bit);
    }

    @Override
    public boolean isSubsetOf(final BitField target)
    {
        return bits.isSubsetOf(target);
    }

    @Override
    public BitField and(final BitField operand)
    {
        return bits.and(operand);
    }

    @Override
    public BitField or(final BitField operand)
    {
        return bits.or(operand);
    }

    /**
     * Returns the spline flags for the bit representation
     * @param bits the bit representation of spline flags
     * @return the corresponding set of spline flags
     */
    public static EnumFlags<SplineFlag> fromBits(final int bits)
    {
        return EnumFlags.fromShort(bits, SplineFlag.class);
    }

    /**
     * Starting value for a new spline; copyFrom shares the flag object instead of copying it,
     * while setFlags stores a copy.
     */
    public static final EnumFlags<SplineFlag> FLAG_SET = EnumFlags.fromShort(0, SplineFlag.class);
}
