/*
 * Receives path segments as Java2D points, one method per PathIterator segment kind, and can
 * append whole shapes or path iterators with a connect flag.
 */
package de.torrino.ac.model.java2d;

import de.torrino.annotation.NotNull;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

public interface GeneralPathShape {
    void moveTo(@NotNull final Point2D p);

    void lineTo(@NotNull final Point2D p);

    void quadTo(@NotNull final Point2D p1, @NotNull final Point2D p2);

    void curveTo(@NotNull final Point2D p1, @NotNull final Point2D p2, @NotNull final Point2D p3);

    void closePath();

    void append(@NotNull final Shape shape, boolean connect);

    void append(@NotNull final PathIterator pi, boolean connect);
}
