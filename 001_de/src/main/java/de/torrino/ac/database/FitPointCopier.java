package de.torrino.ac.database;

import unnamed.Converter;
import unnamed.Point2;

/**
 * Copies fit points.
 */
class FitPointCopier implements Converter<Point2, Point2> {
    /**
     * Stored but not used by apply().
     */
    final Spline owner;

    FitPointCopier(final Spline owner)
    {
        this.owner = owner;
    }

    @Override
    public Point2 apply(final Point2 p)
    {
        return p.getCopy();
    }
}
