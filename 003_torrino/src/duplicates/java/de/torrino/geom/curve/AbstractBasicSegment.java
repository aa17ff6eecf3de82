/*
 * Caches a segment's exact bounds after the first request: addExactBounds fills a fresh
 * BoundingBox2D, and an invalid box is stored as Bounds2D.INVALID. isValidParameter accepts curve
 * parameters in [0, 1], widened by PARAM_EPSILON at both ends.
 */
package de.torrino.geom.curve;

import de.torrino.annotation.NotNull;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.SimpleBounds2D;

/**
 * Provides code for lazy and correct bounding box calculation.
 *
 */
abstract class AbstractBasicSegment implements Segment {
    protected final static double PARAM_EPSILON = 1e-8;

    private Bounds2D bounds;

    /**
     * Synchronized, so concurrent first callers compute and store the bounds only once.
     */
    @Override
    @NotNull
    public synchronized Bounds2D getExactBounds() {
        if (bounds == null) {
            BoundingBox2D bb = new BoundingBox2D();
            addExactBounds(bb);
            bounds = bb.isValid() ? new SimpleBounds2D(bb.getMinimalCorner(), bb.getMaximalCorner()) : Bounds2D.INVALID;
        }
        return bounds;
    }

    static boolean isValidParameter(double t) {
        return t > -PARAM_EPSILON && t < 1 + PARAM_EPSILON;
    }
}
