package de.torrino.ac.database;

import java.awt.Shape;

import unnamed.BitField;
import unnamed.BitSetOperations;
import unnamed.CodecRegistry;

/**
 * Additional geometry that wraps a point entity.
 */
public enum PointEnclosure implements BitSetOperations
{
    /** A circular shape around the point */
    Circle(5, PointEntity.CIRCLE_MARK),
    /** A rectangular shape around the point */
    Square(6, PointEntity.SQUARE_MARK);

    /**
     * Bit operations are forwarded to a bit set built from the enclosure's bit order.
     */
    private final BitSetOperations delegate;

    private final Shape outline;

    /**
     * The code is the bit position handed to the codec registry, not a mask value.
     */
    private PointEnclosure(int code, Shape outline) {
        this.delegate = CodecRegistry.of(code);
        this.outline = outline;
    }

    /**
     * Returns the outline of the enclosure shape.
     */
    public Shape getOutline() { return outline; }

    // DELEGATED METHODS

    @Override
    public boolean isSubsetOf(BitField f) { return delegate.isSubsetOf(f); }

    @Override
    public BitField and(BitField f) { return delegate.and(f); }

    @Override
    public BitField or(BitField f) { return delegate.or(f); }
}
