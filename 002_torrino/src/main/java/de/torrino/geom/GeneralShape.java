package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.IPoint2D;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

/**
 * A general path shape which can be built step by step, similar to {@link java.awt.geom.Path2D},
 * but using {@link Winding} and the coordinate classes of this library.
 * Instances are created by {@link GeometryTool#createGeneralShape()} and its variants.
 */
public interface GeneralShape extends Shape, Cloneable
{
    /**
     * Starts a new sub path at the given point.
     * @param x X coordinate
     * @param y Y coordinate
     */
    void moveTo(double x, double y);

    /**
     * Adds a straight line from the current point to the given point.
     * @param x X coordinate
     * @param y Y coordinate
     */
    void lineTo(double x, double y);

    /**
     * Adds a quadratic curve from the current point.
     * @param x1 X coordinate of the control point
     * @param y1 Y coordinate of the control point
     * @param x2 X coordinate of the end point
     * @param y2 Y coordinate of the end point
     */
    void quadTo(double x1, double y1, double x2, double y2);

    /**
     * Adds a cubic curve from the current point.
     * @param x1 X coordinate of the first control point
     * @param y1 Y coordinate of the first control point
     * @param x2 X coordinate of the second control point
     * @param y2 Y coordinate of the second control point
     * @param x3 X coordinate of the end point
     * @param y3 Y coordinate of the end point
     */
    void curveTo(double x1, double y1, double x2, double y2, double x3, double y3);

    /**
     * Closes the current sub path with a line back to its start.
     */
    void closePath();

    /**
     * Appends the path of the given iterator.
     * @param pathIterator the path to append
     * @param connect {@code true} to turn an initial move into a line from the current point
     */
    void append(@NotNull PathIterator pathIterator, boolean connect);

    /**
     * Appends the given shape.
     * @param shape the shape to append
     * @param connect {@code true} to turn an initial move into a line from the current point
     */
    default void append(@NotNull Shape shape, boolean connect)
    {
        // A null transform asks the shape for its untransformed path, so the coordinates are
        // appended as they are.
        append(shape.getPathIterator(null), connect);
    }

    /**
     * The point overloads only unpack X and Y, so an implementation only has to handle the double
     * versions.
     */
    default void moveTo(@NotNull Coordinates2D point)
    {
        moveTo(point.getX(), point.getY());
    }

    default void lineTo(@NotNull Coordinates2D point)
    {
        lineTo(point.getX(), point.getY());
    }

    /**
     * Argument order matches the double variant: control point first, end point last.
     */
    default void quadTo(@NotNull Coordinates2D control, @NotNull Coordinates2D end)
    {
        quadTo(control.getX(), control.getY(), end.getX(), end.getY());
    }

    /**
     * Both control points come before the end point, as in the double variant.
     */
    default void curveTo(@NotNull Coordinates2D control1, @NotNull Coordinates2D control2, @NotNull Coordinates2D end)
    {
        curveTo(control1.getX(), control1.getY(), control2.getX(), control2.getY(), end.getX(), end.getY());
    }

    /** @return {@code true} if this shape has no segments */
    boolean isEmpty();

    /** Removes all segments, keeping the winding rule. */
    void reset();

    /** Trims the internal storage to the used size. */
    void adjustSize();

    /** @return the winding rule */
    @NotNull
    Winding getWindingRule();

    /**
     * Sets the winding rule.
     * @param winding the new winding rule
     */
    void setWindingRule(@NotNull Winding winding);

    /** @return the number of segments, including moves and closes */
    int getNumSegments();

    /** @return the number of points defining this shape, control points included */
    int getNumberDefinitionPoints();

    /** @return the current point, i.e. the end of the last segment, or {@code null} if this shape is empty */
    @Nullable
    IPoint2D getCurrentPoint2D();

    /** @return the start point of the current sub path, or {@code null} if this shape is empty */
    @Nullable
    IPoint2D getStartPoint2D();

    /**
     * Transforms this shape in place.
     * @param transform the transformation
     */
    void transform(@NotNull AffineTransform transform);

    /**
     * Creates a transformed copy of this shape.
     * @param transform the transformation, {@code null} for an untransformed copy
     * @return the copy
     */
    @NotNull
    GeneralShape createTransformed(@Nullable AffineTransform transform);

    /** @return a copy of this shape */
    @NotNull
    default GeneralShape getCopy()
    {
        // A copy is a transformation by nothing, and createTransformed() treats null as an
        // untransformed copy.
        return createTransformed(null);
    }

    /** @return the exact bounds of this shape, {@link Bounds2D#INVALID} if it is empty */
    @NotNull
    default Bounds2D getExactBounds()
    {
        // Curve extrema are taken into account, so a bulging curve gets tight bounds; an empty
        // shape yields Bounds2D.INVALID instead of throwing.
        return GeometryTool.getExactBounds(this);
    }

    /** @return {@code true} if all coordinates of this shape are finite */
    boolean isSane();

    /**
     * Removes moves which only continue at the current point, thus joining sub paths which
     * have no gap between them.
     */
    void closeZeroGaps();

    /**
     * Removes segments with non-finite coordinates, and moves which are not followed by a segment.
     */
    void sanitize();
}
