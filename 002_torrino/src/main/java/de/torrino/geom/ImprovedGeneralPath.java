package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

/**
 * Variant of {@link java.awt.geom.GeneralPath} implementing the {@link de.torrino.geom.GeneralShape} interface.
 *
 * @see de.torrino.geom.GeneralShape
 * @see AbstractBasicImprovedGeneralPath
 */
@SuppressWarnings("WeakerAccess")
class ImprovedGeneralPath extends AbstractBasicImprovedGeneralPath {

    /**
     * Constructs an empty {@code ImprovedGeneralPath} with the default winding rule
     * and the default initial capacity.
     */
    public ImprovedGeneralPath() {
    }

    /**
     * Constructs an empty {@code ImprovedGeneralPath} which declares {@code winding} winding rule
     * with the default initial capacity.
     *
     * @param winding winding rule of the path to be constructed
     */
    public ImprovedGeneralPath(final @NotNull Winding winding) {
        super(winding);
    }

    /**
     * Constructs an empty {@code ImprovedGeneralPath} which declares {@code winding} winding rule
     * with the specified initial capacity, measured in <em>path segments</em> to store the path coordinates internally.
     *
     * @param winding         winding rule of the path to be constructed
     * @param initialCapacity the initial capacity of the path to be described in terms of a path segment
     */
    public ImprovedGeneralPath(final @NotNull Winding winding, final int initialCapacity) {
        super(winding, initialCapacity);
    }

    /**
     * Constructs a new {@code ImprovedGeneralPath} representing {@code shape}.
     *
     * @param shape the specified {@code Shape}
     */
    public ImprovedGeneralPath(final @NotNull Shape shape) {
        super(shape);
    }

    /**
     * Constructs a new {@code ImprovedGeneralPath} representing {@code shape} after applying {@code transformation}.
     * <p>In contrast with {@link #ImprovedGeneralPath(Shape, Transformation2D)}, the points of the {@code shape}
     * are transformed as three-dimensional points with z set to 0.</p>
     *
     * @param shape          the specified {@code Shape}
     * @param transformation three-dimensional transformation matrix
     */
    public ImprovedGeneralPath(final @NotNull Shape shape, final @NotNull Transformation3D transformation) {
        // A null argument means the iterator applies no transform, so the raw shape coordinates
        // are transformed here. The winding rule is copied from the source before any segment is
        // added.
        final PathIterator pathIterator = shape.getPathIterator(null);
        setWindingRule(Winding.fromJavaConstant(pathIterator.getWindingRule()));
        final double[] coords = new double[6];
        // One point is reused for every coordinate and read right after each transform call. Each
        // control point's x and y must be copied into locals before the point is refilled.
        Point3D point3D = new Point3D();
        for (; !pathIterator.isDone(); pathIterator.next()) {
            switch (pathIterator.currentSegment(coords)) {
                case PathIterator.SEG_MOVETO:
                    // Each 2D coordinate is lifted to z = 0 before transformation.
                    point3D.setFrom(coords[0], coords[1], 0);
                    transformation.transform(point3D);
                    moveTo(point3D);
                    break;

                case PathIterator.SEG_LINETO:
                    point3D.setFrom(coords[0], coords[1], 0);
                    transformation.transform(point3D);
                    lineTo(point3D);
                    break;

                case PathIterator.SEG_CLOSE:
                    closePath();
                    break;

                case PathIterator.SEG_QUADTO: {
                    point3D.setFrom(coords[0], coords[1], 0);
                    transformation.transform(point3D);
                    final double p1x = point3D.x;
                    final double p1y = point3D.y;
                    point3D.setFrom(coords[2], coords[3], 0);
                    transformation.transform(point3D);
                    // Only x and y of the transformed points go into the curve; the resulting z is
                    // dropped.
                    quadTo(p1x, p1y, point3D.x, point3D.y);
                    break;
                }

                case PathIterator.SEG_CUBICTO: {
                    point3D.setFrom(coords[0], coords[1], 0);
                    transformation.transform(point3D);
                    final double p1x = point3D.x;
                    final double p1y = point3D.y;
                    point3D.setFrom(coords[2], coords[3], 0);
                    transformation.transform(point3D);
                    final double p2x = point3D.x;
                    final double p2y = point3D.y;
                    point3D.setFrom(coords[4], coords[5], 0);
                    transformation.transform(point3D);
                    curveTo(p1x, p1y, p2x, p2y, point3D.x, point3D.y);
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Constructs a new {@code ImprovedGeneralPath} representing {@code shape} after applying {@code transformation}.
     * <p>In contrast with {@link #ImprovedGeneralPath(Shape, Transformation3D)}, the points of the {@code shape}
     * are transformed as two-dimensional points.</p>
     *
     * @param shape          the specified {@code Shape}
     * @param transformation transformation matrix
     */
    public ImprovedGeneralPath(final @NotNull Shape shape, final @NotNull Transformation2D transformation) {
        final PathIterator pathIterator = shape.getPathIterator(null);
        setWindingRule(Winding.fromJavaConstant(pathIterator.getWindingRule()));
        final double[] coords = new double[6];
        Point2D point2D = new Point2D();
        for (; !pathIterator.isDone(); pathIterator.next()) {
            switch (pathIterator.currentSegment(coords)) {
                case PathIterator.SEG_MOVETO:
                    point2D.setFrom(coords[0], coords[1]);
                    transformation.transform(point2D);
                    moveTo(point2D);
                    break;

                case PathIterator.SEG_LINETO:
                    point2D.setFrom(coords[0], coords[1]);
                    transformation.transform(point2D);
                    lineTo(point2D);
                    break;

                case PathIterator.SEG_CLOSE:
                    closePath();
                    break;

                case PathIterator.SEG_QUADTO: {
                    point2D.setFrom(coords[0], coords[1]);
                    transformation.transform(point2D);
                    // Same reuse pattern as the 3D variant: copy the values before point2D is
                    // refilled for the end point.
                    final double p1x = point2D.x;
                    final double p1y = point2D.y;
                    point2D.setFrom(coords[2], coords[3]);
                    transformation.transform(point2D);
                    quadTo(p1x, p1y, point2D.x, point2D.y);
                    break;
                }

                case PathIterator.SEG_CUBICTO: {
                    point2D.setFrom(coords[0], coords[1]);
                    transformation.transform(point2D);
                    final double p1x = point2D.x;
                    final double p1y = point2D.y;
                    point2D.setFrom(coords[2], coords[3]);
                    transformation.transform(point2D);
                    final double p2x = point2D.x;
                    final double p2y = point2D.y;
                    point2D.setFrom(coords[4], coords[5]);
                    transformation.transform(point2D);
                    curveTo(p1x, p1y, p2x, p2y, point2D.x, point2D.y);
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Constructs a new {@code ImprovedGeneralPath} representing {@code generalPath}.
     *
     * @param generalPath the specified {@code ImprovedGeneralPath}
     */
    public ImprovedGeneralPath(@NotNull ImprovedGeneralPath generalPath) {
        super(generalPath);
    }

    /**
     * Constructs a new {@code ImprovedGeneralPath} representing {@code pathIterator}.
     *
     * @param pathIterator the specified {@code PathIterator}
     */
    public ImprovedGeneralPath(final @NotNull PathIterator pathIterator) {
        // The winding rule is read from the iterator before append consumes it.
        super(Winding.fromJavaConstant(pathIterator.getWindingRule()));
        append(pathIterator, false);
    }

    /**
     * Tests if the specified coordinates are inside the closed
     * boundary of this path.
     *
     * @param     x the specified X coordinate to be tested
     * @param     y the specified Y coordinate to be tested
     * @return <code>true</code>, if the specified coordinates are inside this path;
     * <code>false</code> otherwise
     */
    @Override
    public boolean contains(double x, double y) {
        // A path with fewer than two segments, such as a lone move-to, encloses no area.
        if (getNumSegments() < 2) {
            return false;
        }
        return Path2D.contains(getPathIterator(null), x, y);
    }

    /**
     * Tests if the specified rectangular area is entirely inside the
     * closed boundary of this path.
     *
     * @param x      the X coordinate of the upper-left corner of
     *               the specified rectangular area
     * @param y      the Y coordinate of the upper-left corner of
     *               the specified rectangular area
     * @param width  the width of the specified rectangular area
     * @param height the height of the specified rectangular area
     * @return <code>true</code>, if the specified rectangular area is entirely inside this path;
     * <code>false</code> otherwise.
     */
    @Override
    public boolean contains(double x, double y, double width, double height) {
        if (getNumSegments() < 2) {
            return false;
        }

        // A rectangle outside the bounds cannot lie inside the path, so the full containment test
        // runs only for rectangles within them.
        final Rectangle2D bounds = getBounds2D();
        if (bounds.contains(x, y, width, height)) {
            return Path2D.contains(getPathIterator(null), x, y, width, height);
        }

        return false;
    }

    /**
     * Tests if the interior of this shape intersects the interior of a
     * specified rectangular shape.
     * See also {@link #intersects(Rectangle2D) intersects(Rectangle2D)} and
     * {@link #contains(double, double, double, double) contains(double, double, double, double)}.
     *
     * @param x      the X coordinate of the upper-left corner of the
     *               specified rectangular shape
     * @param y      the Y coordinate of the upper-left corner of the
     *               specified rectangular shape
     * @param width  the width of the specified rectangular shape
     * @param height the height of the specified rectangular shape
     * @return <code>true</code> if the interior of this shape and the
     * interior of the rectangular area intersect; <code>false</code>
     * otherwise.
     */
    @Override
    public boolean intersects(double x, double y, double width, double height) {
        final Rectangle2D bounds2D = getBounds2D();
        // degenerate bounds are checked via the polygon shapes, too
        if (bounds2D.getWidth() == 0.0 || bounds2D.getHeight() == 0.0 || bounds2D.intersects(x, y, width, height)) {
            for (PolygonShape shape : GeometryTool.createPolygonShapes(this)) {
                if (shape.intersects(x, y, width, height)) {
                    return true;
                }
            }
        }

        // Falls back to the standard interior test when no polygon shape reported a hit or the
        // bounds were disjoint.
        return Path2D.intersects(getPathIterator(null), x, y, width, height);
    }

    /**
     * Return a copy of this path, transformed by the given transformation.
     *
     * @param transform affine transformation to apply to the copy, or <code>null</code> for an untransformed copy
     * @return new transformed copy of this path
     */
    @Override
    @NotNull
    public GeneralShape createTransformed(final @Nullable AffineTransform transform) {
        // Only the copy is transformed, never this path; a null transform gives a plain copy.
        final ImprovedGeneralPath copy = new ImprovedGeneralPath(this);
        if (transform != null) {
            copy.transform(transform);
        }

        return copy;
    }

    @Override
    public String toString() {
        return String.format("ImprovedGeneralPath(%d segments)", getNumSegments());
    }
}
