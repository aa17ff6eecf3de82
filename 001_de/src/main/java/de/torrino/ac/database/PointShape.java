package de.torrino.ac.database;

import java.awt.Shape;

import unnamed.ClipUtils;

/**
 * The shape of the point (excluding enclosures)
 */
public enum PointShape
{
    /** Just a small dot */
    Dot(PointEntity.EMPTY_LINE),
    /** Nothing */
    Empty(ClipUtils.EMPTY_SHAPE),
    /** A plus-sign */
    Plus(PointEntity.PLUS_MARK),
    /** A cross sign */
    Cross(PointEntity.CROSS_MARK),
    /** A dash */
    Dash(PointEntity.TICK_LINE);

    /**
     * Shared outline; every key with this shape returns the same instance.
     */
    private final Shape outline;

    private PointShape(Shape outline) {
        this.outline = outline;
    }

    /**
     * Returns the outline of the point shape
     */
    public Shape getOutline() { return outline; }
}
