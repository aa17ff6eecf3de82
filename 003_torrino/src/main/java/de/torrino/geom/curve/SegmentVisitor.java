package de.torrino.geom.curve;

import de.torrino.annotation.NotNull;

/**
 * Visitor dispatching on the concrete type of a {@link Segment}.
 */
public interface SegmentVisitor
{
    /**
     * Every implementation must add an overload for each new segment type.
     */
    void visit(@NotNull LinearSegment linear);

    void visit(@NotNull QuadraticSegment quadratic);

    void visit(@NotNull CubicSegment cubic);
}
