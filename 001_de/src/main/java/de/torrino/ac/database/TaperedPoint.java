/*
 * Point whose start and end widths are both the given width and whose bulge is always 1, so a pair
 * of them forms two half-circle arcs; the tolerance-based fromCurves builds such pairs.
 */
package de.torrino.ac.database;

import unnamed.AwtPoint2D;
import unnamed.ModelEvent;

/**
 * A segment point with identical start and end values.
 */
class TaperedPoint extends AwtPoint2D implements Segment {
    private final double width;

    public TaperedPoint(final ModelEvent point, final double width) {
        super(point);
        this.width = width;
    }

    @Override
    public double getBulge() {
        return 1;
    }

    @Override
    public double getStartWidth() {
        return width;
    }

    @Override
    public double getEndWidth() {
        return width;
    }
}
