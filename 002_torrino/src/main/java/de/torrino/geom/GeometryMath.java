package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.math.MathUtil;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.Matrix3X2;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector2D;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

/**
 * Collection of geometric calculation methods.
 */
@SuppressWarnings("WeakerAccess")
public class GeometryMath {

    /**
     * Constant for 2 PI = 360°.
     */
    public static final double TWO_PI = 2 * Math.PI;

    /**
     * Calculate the intersection point of two lines in space.
     * Actually, the resulting {@link Point2D} contains the arithmetic mean of the
     * coordinates found from the two line equations, normally this is the same
     * point, but due to rounding errors this could be different.
     *
     * @param p the start point of one of the lines
     * @param a direction vector of a line constructed like {@code p + t * a}
     * @param q the start point of the other line
     * @param b direction vector of a line constructed like {@code q + t * b}
     * @return If the lines are parallel, <code>null</code> is returned, else the intersection point of those two lines.
     */
    @Nullable
    public static Point2D calculateIntersection(final @NotNull IPoint2D p, final @NotNull IVector2D a, final @NotNull IPoint2D q, final @NotNull IVector2D b) {
        PQ pq = calculateIntersectionCoefficients(p, a, q, b);
        if (pq == null) {
            return null;
        }

        // There is no range check on the factors, because the lines are unbounded. The result may
        // lie outside both segments.
        IPoint2D intersection1 = p.plus(a.mult(pq.p));
        IPoint2D intersection2 = q.plus(b.mult(pq.q));
        return new Point2D((intersection1.getX() + intersection2.getX()) / 2, (intersection1.getY() + intersection2.getY()) / 2);
    }

    /**
     * Calculate the intersection point of two lines in space.
     * Actually, the resulting {@link Point2D} contains the arithmetic mean of the
     * coordinates found from the two line equations, normally this is the same
     * point, but due to rounding errors this could be different.
     *
     * @param p1 start point of first line
     * @param p2 end point of first line
     * @param p3 start point of second line
     * @param p4 end point of second line
     * @return If there is no intersection point, <code>null</code> is returned, else the intersection point of those two lines.
     */
    @Nullable
    public static Point2D calculateLineIntersection(final @NotNull Point2D p1, final @NotNull Point2D p2, final @NotNull Point2D p3, final @NotNull Point2D p4) {
        return calculateLineIntersection(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y);
    }

    /**
     * Calculate the intersection point of two lines in space.
     * Actually, the resulting {@link Point2D} contains the arithmetic mean of the
     * coordinates found from the two line equations, normally this is the same
     * point, but due to rounding errors this could be different.
     *
     * @param p1 start point of first line
     * @param p2 end point of first line
     * @param p3 start point of second line
     * @param p4 end point of second line
     * @return If there is no intersection point, <code>null</code> is returned, else the intersection point of those two lines.
     */
    @Nullable
    public static Point2D calculateLineIntersection(final @NotNull IPoint2D p1, final @NotNull IPoint2D p2, final @NotNull IPoint2D p3, final @NotNull IPoint2D p4, final boolean bExcludeTouch) {
        return calculateLineIntersection(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY(), p4.getX(), p4.getY(), bExcludeTouch);
    }

    /**
     * Calculate the intersection point of two lines in space.
     * Actually, the resulting {@link Point2D} contains the arithmetic mean of the
     * coordinates found from the two line equations, normally this is the same
     * point, but due to rounding errors this could be different.
     *
     * @param p1 start point of first line
     * @param p2 end point of first line
     * @param p3 start point of second line
     * @param p4 end point of second line
     * @return If there is no intersection point, <code>null</code> is returned, else the intersection point of those two lines.
     */
    @Nullable
    public static Point2D calculateLineIntersection(final @NotNull Point2D p1, final @NotNull Point2D p2, final @NotNull Point2D p3, final @NotNull Point2D p4, final boolean bExcludeTouch) {
        return calculateLineIntersection(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y, bExcludeTouch);
    }

    /**
     * Calculate the intersection point of two lines in space.
     * Actually, the resulting {@link Point2D} contains the arithmetic mean of the
     * coordinates found from the two line equations, normally this is the same
     * point, but due to rounding errors this could be different.
     *
     * @param x1 x component of start point of first line
     * @param y1 y component of start point of first line
     * @param x2 x component of end point of first line
     * @param y2 y component of end point of first line
     * @param x3 x component of start point of second line
     * @param y3 y component of start point of second line
     * @param y4 y component of end point of second line
     * @param x4 x component of end point of second line
     * @return If there is no intersection point, <code>null</code> is returned, else the intersection point of those two lines.
     */
    @Nullable
    public static Point2D calculateLineIntersection(final double x1, final double y1, final double x2, final double y2, final double x3, final double y3, final double x4, final double y4) {
        // End point touches count as intersections in this overload.
        return calculateLineIntersection(x1, y1, x2, y2, x3, y3, x4, y4, false);
    }

    /**
     * Calculate the intersection point of two lines in space.
     * Actually, the resulting {@link Point2D} contains the arithmetic mean of the
     * coordinates found from the two line equations, normally this is the same
     * point, but due to rounding errors this could be different.
     *
     * @param x1 x component of start point of first line
     * @param y1 y component of start point of first line
     * @param x2 x component of end point of first line
     * @param y2 y component of end point of first line
     * @param x3 x component of start point of second line
     * @param y3 y component of start point of second line
     * @param y4 y component of end point of second line
     * @param x4 x component of end point of second line
     * @return If there is no intersection point, <code>null</code> is returned, else the intersection point of those two lines.
     */
    @Nullable
    public static Point2D calculateLineIntersection(final double x1, final double y1, final double x2, final double y2, final double x3, final double y3, final double x4, final double y4, final boolean bExcludeTouch) {
        PQ pq = calculateIntersectionCoefficients(x1, y1, x2 - x1, y2 - y1, x3, y3, x4 - x3, y4 - y3);
        // Unlike calculateIntersection, this treats the inputs as segments: both factors must lie
        // in [0, 1], end points included. With bExcludeTouch, a factor of exactly 0 or 1 also
        // rejects the result; since isTouch() compares exactly, hits that miss an end by rounding
        // are not excluded.
        if (pq == null || !pq.isCrossing() || (bExcludeTouch && pq.isTouch())) {
            return null;
        }

        // Both line equations are evaluated and averaged, so the rounding errors of the two
        // factors are spread over the result.
        Point2D intersection1 = new Point2D(x1 + (x2 - x1) * pq.p, y1 + (y2 - y1) * pq.p);
        Point2D intersection2 = new Point2D(x3 + (x4 - x3) * pq.q, y3 + (y4 - y3) * pq.q);
        return new Point2D((intersection1.x + intersection2.x) / 2, (intersection1.y + intersection2.y) / 2);
    }

    /**
     * Calculate the intersection point's positions relative to the start points and
     * the local direction vector's length.
     *
     * @param p the start point of one of the lines
     * @param a local direction vector of a line constructed like {@code p + t * a}
     * @param q the start point of the other line
     * @param b local direction vector of a line constructed like {@code q + t * b}
     * @return Two coefficients containing relative positions of the intersection point or <code>null</code> if the lines are parallel.
     */
    @Nullable
    public static PQ calculateIntersectionCoefficients(final @NotNull Point2D p, final @NotNull Vector2D a, final @NotNull Point2D q, final @NotNull Vector2D b) {
        return calculateIntersectionCoefficients(p.x, p.y, a.x, a.y, q.x, q.y, b.x, b.y, null);
    }

    /**
     * Calculate the intersection point's positions relative to the start points and
     * the local direction vector's length.
     *
     * @param p the start point of one of the lines
     * @param a local direction vector of a line constructed like {@code p + t * a}
     * @param q the start point of the other line
     * @param b local direction vector of a line constructed like {@code q + t * b}
     * @return Two coefficients containing relative positions of the intersection point or <code>null</code> if the lines are parallel.
     */
    @Nullable
    public static PQ calculateIntersectionCoefficients(final @NotNull IPoint2D p, final @NotNull IVector2D a, final @NotNull IPoint2D q, final @NotNull IVector2D b) {
        return calculateIntersectionCoefficients(p.getX(), p.getY(), a.getX(), a.getY(), q.getX(), q.getY(), b.getX(), b.getY(), null);
    }

    /**
     * Calculate the intersection point's positions as parameters relative to the line
     * equations.
     *
     * @param x1 x component of start point of first line
     * @param y1 y component of start point of first line
     * @param x2 x component of end point of first line
     * @param y2 y component of end point of first line
     * @param x3 x component of start point of second line
     * @param y3 y component of start point of second line
     * @param x4 x component of end point of second line
     * @param y4 y component of end point of second line
     * @return Two coefficients containing relative positions of the intersection point or <code>null</code> if the lines are parallel.
     */
    public static PQ calculateLineIntersectionCoefficients(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
        return calculateIntersectionCoefficients(x1, y1, x2 - x1, y2 - y1, x3, y3, x4 - x3, y4 - y3);
    }

    /**
     * Calculate the intersection point's positions as parameters relative to the line
     * equations.
     *
     * @param p1 start point of first line
     * @param p2 end point of first line
     * @param p3 start point of second line
     * @param p4 end point of second line
     * @return Two coefficients containing relative positions of the intersection point or <code>null</code> if the lines are parallel.
     */
    @Nullable
    public static PQ calculateLineIntersectionCoefficients(final @NotNull java.awt.geom.Point2D p1, final @NotNull java.awt.geom.Point2D p2, final @NotNull java.awt.geom.Point2D p3, final @NotNull java.awt.geom.Point2D p4) {
        return calculateLineIntersectionCoefficients(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY(), p4.getX(), p4.getY());
    }

    /**
     * Calculate the intersection point's positions as parameters relative to the line
     * equations.
     *
     * @param p1 start point of first line
     * @param p2 end point of first line
     * @param p3 start point of second line
     * @param p4 end point of second line
     * @return Two coefficients containing relative positions of the intersection point or <code>null</code> if the lines are parallel.
     */
    @Nullable
    public static PQ calculateLineIntersectionCoefficients(final @NotNull IPoint2D p1, final @NotNull IPoint2D p2, final @NotNull IPoint2D p3, final @NotNull IPoint2D p4) {
        return calculateLineIntersectionCoefficients(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY(), p4.getX(), p4.getY());
    }

    /**
     * Calculate the intersection point's positions relative to the start points and
     * the local direction vector's length.
     *
     * @param x1  x component of origin of the first line
     * @param y1  y component of origin of the first line
     * @param dx1 x component of direction vector of the first line
     * @param dy1 y component of direction vector of the first line
     * @param x2  x component of origin of the other line
     * @param y2  y component of origin of the other line
     * @param dx2 x component of direction vector of the other line
     * @param dy2 y component of direction vector of the other line
     * @return Two coefficients containing relative positions of the intersection point or <code>null</code> if the lines are parallel.
     */
    @Nullable
    public static PQ calculateIntersectionCoefficients(final double x1, final double y1, final double dx1, final double dy1, final double x2, final double y2, final double dx2, final double dy2) {
        return calculateIntersectionCoefficients(x1, y1, dx1, dy1, x2, y2, dx2, dy2, null);
    }

    /**
     * Calculate the intersection point's positions relative to the start points and
     * the local direction vector's length.
     *
     * @param x1  x component of origin of the first line
     * @param y1  y component of origin of the first line
     * @param dx1 x component of direction vector of the first line
     * @param dy1 y component of direction vector of the first line
     * @param x2  x component of origin of the other line
     * @param y2  y component of origin of the other line
     * @param dx2 x component of direction vector of the other line
     * @param dy2 y component of direction vector of the other line
     * @param pq  optional coefficents object to use for result (which will also be returned) or <code>null</code> for creating a new one.
     * @return Two coefficients containing relative positions of the intersection point or <code>null</code> if the lines are parallel.
     */
    @Nullable
    public static PQ calculateIntersectionCoefficients(final double x1, final double y1, final double dx1, final double dy1, final double x2, final double y2, final double dx2, final double dy2, @Nullable PQ pq) {
        // The denominator is the cross product of the two direction vectors. It is zero for
        // parallel lines and also when either direction vector has zero length. The test is exact,
        // so nearly parallel lines return very large coefficients instead of null.
        final double denominator = dx1 * dy2 - dy1 * dx2;
        if (denominator == 0) {
            return null;
        }
        // A passed object is overwritten and returned. For parallel lines it stays untouched and
        // null is returned instead.
        if (pq == null) {
            pq = new PQ();
        }
        // Solves p1 + p * d1 = p2 + q * d2 by Cramer's rule. Example: for (0, 0) + p * (2, 0) and
        // (1, -1) + q * (0, 2), the denominator is 4, p = 2 / 4 = 0.5 and q = 2 / 4 = 0.5, and
        // both give (1, 0).
        pq.p = -((x1 - x2) * dy2 - (y1 - y2) * dx2) / denominator;
        pq.q = ((x2 - x1) * dy1 - (y2 - y1) * dx1) / denominator;
        return pq;
    }

    /**
     * Returns the area of the parallelogram spanning by the two vectors {@code (x2, y2)} and {@code (x3, y3)} and the offset vector {@code (x1, y1)}.
     * The region is positively oriented if going from {@code (x2, y2)} to {@code (x3, y3)}
     *
     * @param x1 x component of the offset vector
     * @param y1 y component of the offset vector
     * @param x2 x component of first directional vector
     * @param y2 y component of first directional vector
     * @param x3 x component of second directional vector
     * @param y3 y component of second directional vector
     * @return Area of the parallelogram. If the area is positive, the region is treated as positively oriented, if going from {@code (x2, y2)} to {@code (x3, y3)}.
     */
    public static double getParallelogramArea(final double x1, final double y1, final double x2, final double y2, final double x3, final double y3) {
        // Signed cross product of (p2 - p1) and (p3 - p1). It is positive when p1, p2, p3 turn
        // counterclockwise in a y-up system. Example: (0, 0), (1, 0), (0, 1) gives 1 * 1 - 0 * 0 =
        // 1; swapping the last two points gives -1.
        return (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
    }

    /**
     * Returns the area of the triangle spanning by the two vectors {@code (x2, y2)} and {@code (x3, y3)} and the offset vector {@code (x1, y1)}.
     * The region is positively oriented if going from {@code (x2, y2)} to {@code (x3, y3)} around the triangle vertices.
     *
     * @param x1 x component of the offset vector
     * @param y1 y component of the offset vector
     * @param x2 x component of first directional vector
     * @param y2 y component of first directional vector
     * @param x3 x component of second directional vector
     * @param y3 y component of second directional vector
     * @return Area of the triangle. If the area is positive, the region is treated as positively oriented, if going from {@code (x2, y2)} to {@code (x3, y3)}.
     */
    public static double getTriangleArea(final double x1, final double y1, final double x2, final double y2, final double x3, final double y3) {
        // Half the parallelogram with the same sign, so the example above gives 0.5.
        return .5 * getParallelogramArea(x1, y1, x2, y2, x3, y3);
    }

    /**
     * Returns the area of the parallelogram spanning by the two vectors {@code (x2, y2)} and {@code (x3, y3)} and the offset vector {@code (x1, y1)}.
     * The region is positively oriented if going from {@code (x2, y2)} to {@code (x3, y3)}
     *
     * @param p1 x/y component of the offset vector
     * @param p2 x/y component of first directional vector
     * @param p3 x/y component of second directional vector
     * @return Area of the parallelogram. If the area is positive, the region is treated as positively oriented, if going from {@code (x2, y2)} to {@code (x3, y3)}.
     */
    public static double getParallelogramArea(final @NotNull Point2D p1, final @NotNull Point2D p2, final @NotNull Point2D p3) {
        return getParallelogramArea(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
    }

    /**
     * Returns the area of the triangle spanning by the two vectors {@code (x2, y2)} and {@code (x3, y3)} and the offset vector {@code (x1, y1)}.
     * The region is positively oriented if going from {@code (x2, y2)} to {@code (x3, y3)} around the triangle vertices.
     *
     * @param p1 x/y component of the offset vector
     * @param p2 x/y component of first directional vector
     * @param p3 x/y component of second directional vector
     * @return Area of the triangle. If the area is positive, the region is treated as positively oriented, if going from {@code (x2, y2)} to {@code (x3, y3)}.
     */
    public static double getTriangleArea(final @NotNull Point2D p1, final @NotNull Point2D p2, final @NotNull Point2D p3) {
        return getTriangleArea(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
    }

    /**
     * Returns the area of the parallelogram spanning by the two vectors {@code (x2, y2)} and {@code (x3, y3)} and the offset vector {@code (x1, y1)}.
     * The region is positively oriented if going from {@code (x2, y2)} to {@code (x3, y3)}
     *
     * @param p1 x/y component of the offset vector
     * @param p2 x/y component of first directional vector
     * @param p3 x/y component of second directional vector
     * @return Area of the parallelogram. If the area is positive, the region is treated as positively oriented, if going from {@code (x2, y2)} to {@code (x3, y3)}.
     */
    public static double getParallelogramArea(final @NotNull java.awt.geom.Point2D p1, final @NotNull java.awt.geom.Point2D p2, final @NotNull java.awt.geom.Point2D p3) {
        return getParallelogramArea(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY());
    }

    /**
     * Returns the area of the triangle spanning by the two vectors {@code (x2, y2)} and {@code (x3, y3)} and the offset vector {@code (x1, y1)}.
     * The region is positively oriented if going from {@code (x2, y2)} to {@code (x3, y3)} around the triangle vertices.
     *
     * @param p1 x/y component of the offset vector
     * @param p2 x/y component of first directional vector
     * @param p3 x/y component of second directional vector
     * @return Area of the triangle. If the area is positive, the region is treated as positively oriented, if going from {@code (x2, y2)} to {@code (x3, y3)}.
     */
    public static double getTriangleArea(final @NotNull java.awt.geom.Point2D p1, final @NotNull java.awt.geom.Point2D p2, final @NotNull java.awt.geom.Point2D p3) {
        return getTriangleArea(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY());
    }

    /**
     * Returns {@code true} if the given points are collinear inside the given absolute tolerance.
     *
     * @param x0 x coordinate of start point
     * @param y0 y coordinate of start point
     * @param x1 x coordinate of the point to be tested for collinearity
     * @param y1 y coordinate of the point to be tested for collinearity
     * @param x2 x coordinate of end point
     * @param y2 y coordinate of end point
     * @param absTolerance maximum allowed distance of the tested point from the line through start and end point
     * @return <code>true</code>, if the points are collinear, <code>false</code> if not.
     */
    public static boolean isCollinear(final double x0, final double y0, final double x1, final double y1, final double x2, final double y2, double absTolerance) {
        // The area divided by the base length |p2 - p0| is the distance of p1 from the line
        // through p0 and p2. Example: p0 (0, 0), p2 (4, 0) and p1 (2, 1) give area -4, base 4 and
        // distance 1. This variant does not require p1 to lie between p0 and p2.
        final double parallelogramArea = getParallelogramArea(x0, y0, x1, y1, x2, y2);
        // This also catches p0 == p2, where the base length below would be zero. Such input always
        // counts as collinear.
        if (parallelogramArea == 0.0) {
            return true;
        }

        return (Math.abs(parallelogramArea) / Math.sqrt(MathUtil.square(x2 - x0) + MathUtil.square(y2 - y0))) <= absTolerance;
    }

    /**
     * Returns {@code true} if the given points are collinear inside the given absolute tolerance.
     *
     * @param p0 start point
     * @param p1 the point to be tested for collinearity
     * @param p2 end point
     * @return <code>true</code>, if the points are collinear, <code>false</code> if not.
     */
    public static boolean isCollinear(final @NotNull java.awt.geom.Point2D p0, final @NotNull java.awt.geom.Point2D p1, final @NotNull java.awt.geom.Point2D p2, double absTolerance) {
        return isCollinear(p0.getX(), p0.getY(), p1.getX(), p1.getY(), p2.getX(), p2.getY(), absTolerance);
    }

    /**
     * Returns {@code true} if the given points are collinear inside the given absolute tolerance.
     *
     * @param p0 start point
     * @param p1 the point to be tested for collinearity
     * @param p2 end point
     * @return <code>true</code>, if the points are collinear, <code>false</code> if not.
     */
    public static boolean isCollinear(final @NotNull Coordinates2D p0, final @NotNull Coordinates2D p1, final @NotNull Coordinates2D p2, double absTolerance) {
        return isCollinear(p0.getX(), p0.getY(), p1.getX(), p1.getY(), p2.getX(), p2.getY(), absTolerance);
    }

    /**
     * Returns {@code true} if the given coordinates are collinear inside {@code bTolerance}.
     *
     * @param x0 x component of point in space
     * @param y0 y component of point in space
     * @param x1 x component of point in space to be tested for collinearity
     * @param y1 y component of point in space to be tested for collinearity
     * @param x2 x component of point in space
     * @param y2 y component of point in space
     * @param bTolerance angle tolerance for collinearity
     * @return <code>true</code>, if the points are collinear, <code>false</code> if not.
     */
    public static boolean isCollinear(double x0, double y0, double x1, double y1, double x2, double y2, final @NotNull Angle bTolerance) {
        //noinspection SuspiciousNameCombination
        IVector2D av = new ImmutableVector2D(x0 - x1, y0 - y1);
        // A point coinciding with p1 gives no direction and therefore counts as collinear. The
        // same holds for bv below.
        if (av.isZero()) {
            return true;
        }
        //noinspection SuspiciousNameCombination
        IVector2D bv = new ImmutableVector2D(x2 - x1, y2 - y1);
        if (bv.isZero()) {
            return true;
        }

        // This is the cosine of the angle at p1 between the directions towards p0 and p2. The
        // angle is 180° when p1 lies between the other two, so the deviation from straight is 180°
        // minus it. A p1 beyond one end gives an angle near 0 and a deviation near 180°, so this
        // variant, unlike the distance variant, also requires p1 to lie between.
        double cosAngle = av.mult(bv) / (av.length() * bv.length());
        // clamp small rounding overshoots back into the valid acos domain
        if (cosAngle < -1) {
            // Only overshoots up to 1e-14 beyond [-1, 1] are clamped. Larger values are passed on
            // unchanged.
            if (cosAngle >= ALLOWED_COSINE_INTERVAL_START) {
                cosAngle = -1;
            }
        } else if (cosAngle > 1) {
            if (cosAngle <= ALLOWED_COSINE_INTERVAL_END) {
                cosAngle = 1;
            }
        }
        final Angle aAngle = Angle.HALF_CIRCLE_DEGREES.minus(Angle.acos(cosAngle));
        return Angle.NAIVE_COMPARATOR.compare(aAngle, bTolerance) <= 0;
    }

    /**
     * Returns {@code true} if the given coordinates are collinear inside {@code bTolerance}.
     *
     * @param p0 first point in space
     * @param p1 second point in space to be tested for collinearity
     * @param p2 third point in space
     * @param bTolerance angle tolerance for collinearity
     * @return <code>true</code>, if the points are collinear, <code>false</code> if not.
     */
    public static boolean isCollinear(final @NotNull java.awt.geom.Point2D p0, final @NotNull java.awt.geom.Point2D p1, final @NotNull java.awt.geom.Point2D p2, final @NotNull Angle bTolerance) {
        return isCollinear(p0.getX(), p0.getY(), p1.getX(), p1.getY(), p2.getX(), p2.getY(), bTolerance);
    }

    /**
     * Returns {@code true} if the given coordinates are collinear inside {@code bTolerance}.
     *
     * @param p0 first point in space
     * @param p1 second point in space to be tested for collinearity
     * @param p2 third point in space
     * @param bTolerance angle tolerance for collinearity
     * @return <code>true</code>, if the points are collinear, <code>false</code> if not.
     */
    public static boolean isCollinear(final @NotNull Coordinates2D p0, final @NotNull Coordinates2D p1, final @NotNull Coordinates2D p2, final @NotNull Angle bTolerance) {
        return isCollinear(p0.getX(), p0.getY(), p1.getX(), p1.getY(), p2.getX(), p2.getY(), bTolerance);
    }

    /**
     * Returns <code>true</code>, if the given three-dimensional transformation matrix has
     * no influence to the z root of three-dimensional coordinates.
     *
     * @param transformation transformation matrix to test
     * @return <code>true</code>, if the given three-dimensional transformation matrix has
     *         no influence to the z root of three-dimensional coordinates, <code>false</code> if not.
     */
    public static boolean isZNeutralTransformation(final @NotNull Transformation3D transformation) {
        // The comparisons are exact. Any rounding residue in these six entries makes the matrix
        // count as not z-neutral, and getZNeutralTransformation then returns null.
        return (transformation.getXZ() == 0.0 &&
                transformation.getYZ() == 0.0 &&
                transformation.getWZ() == 0.0 &&
                transformation.getWX() == 0.0 &&
                transformation.getWY() == 0.0 &&
                transformation.getWW() == 1.0);
    }

    /**
     * Converts a three-dimensional matrix into a reduced two-dimensional matrix if z-independent, else returns null.
     *
     * @param transformation three-dimensional transformation matrix
     * @return reduced two-dimensional transformation matrix if z-independent, else null
     */
    public static @Nullable
    Transformation2D getZNeutralTransformation(final @NotNull Transformation3D transformation) {
        if (isZNeutralTransformation(transformation)) {
            // The reduction is done only after the check above, so the entries it leaves out hold
            // their neutral values.
            return new Matrix3X2(transformation);
        }

        return null;
    }

    /**
     * Parameter class for calculations done with line and vector equations.
     * <p>The class contains two parameters of equations like {@code s + p * a} for a start point {@code s}, a direction vector {@code a} and
     * an arbitrary factor {@link #p}.</p>
     */
    public static class PQ {
        /**
         * Factor for direction vector of first line/vector.
         */
        public double p;

        /**
         * Factor for direction vector of second line/vector.
         */
        public double q;

        /**
         * Create a new object with zero factors.
         */
        public PQ() {
        }

        /**
         * Create a new object with specified internal values.
         *
         * @param p value for property {@link #p}
         * @param q value for property {@link #q}
         */
        public PQ(final double p, final double q) {
            this.p = p;
            this.q = q;
        }

        /**
         * Return {@code true} if the {@link PQ} values indicate a crossing of the two line segments.
         * <p>If the factors {@link #p} and {@link #q} are between [0..1], the intersection lies on both segments (including the end points).</p>
         *
         * @return <code>true</code> if both factors are in the range [0..1], else <code>false</code>
         */
        public boolean isCrossing() {
            // Both ends are inclusive, so a segment end point lying on the other segment counts as
            // crossing.
            return p >= 0 && p <= 1 && q >= 0 && q <= 1;
        }

        /**
         * Return {@code true} if the {@link PQ} values indicate a crossing of the two line segments.
         * <p>If the factors {@link #p} and {@link #q} are between [0..1] (extended by the tolerance), the intersection lies on both segments (including the end points).</p>
         *
         * @param absTolerance range outside the [0..1] interval, must be non-negative
         * @return <code>true</code> if both factors are in the extended range, else <code>false</code>
         */
        public boolean isCrossing(final double absTolerance) {
            assert absTolerance >= 0;
            // Example: with absTolerance 0.01, p = -0.005 still counts as crossing, but p = -0.02
            // does not.
            return p >= -absTolerance && p <= (1 + absTolerance) && q >= -absTolerance && q <= (1 + absTolerance);
        }

        /**
         * Return {@code true} if the {@link PQ} values indicate an inside crossing of two line segments.
         * Unlike {@link #isCrossing()}, end points are not included.
         *
         * @return <code>true</code> if both factors are included between 0 and 1 and both values are excluding the end points. Else <code>false</code>
         */
        public boolean isInternalCrossing() {
            return p > 0 && p < 1 && q > 0 && q < 1;
        }

        /**
         * Return {@code true} if the {@link PQ} values indicate an inside crossing of two line segments.
         * Unlike {@link #isCrossing()}, end points are not included.
         *
         * @param absTolerance distance the factors have to keep from 0 and 1
         * @return <code>true</code> if both factors are in the range [absTolerance..1-absTolerance], else <code>false</code>
         */
        public boolean isInternalCrossing(final double absTolerance) {
            // With absTolerance 0 this equals isCrossing(), because the bounds are inclusive. A
            // positive value requires both factors to keep that distance from 0 and 1.
            return p >= absTolerance && p <= (1 - absTolerance) && q >= absTolerance && q <= (1 - absTolerance);
        }

        /**
         * Return {@code true} if the {@link PQ} values indicate a touch of two line segments or vectors.
         * A line touch occurs if the line starting/ending point of one line cross or touches the other line.
         *
         * @return <code>true</code> if one of the {@link PQ} parameters is 0 or 1, <code>false</code> if not.
         */
        public boolean isTouch() {
            // The comparisons are exact and there is no range check, so p == 0 with q == 5 also
            // counts as a touch. Combine this with isCrossing(), as calculateLineIntersection
            // does.
            return p == 0.0 || p == 1.0 || q == 0.0 || q == 1.0;
        }

        /**
         * Return {@code true} if the {@link PQ} values indicate a touch of two line segments or vectors.
         * A line touch occurs if the line starting/ending point of one line cross or touches the other line.
         *
         * @param absTolerance positive value to include possible rounding values
         * @return <code>true</code> if one of the {@link PQ} parameters is 0 or 1, <code>false</code> if not.
         */
        public boolean isTouch(final double absTolerance) {
            assert absTolerance >= 0;
            // As above, there is no range check. Each factor only has to come within absTolerance
            // of 0 or 1.
            return Math.abs(p) <= absTolerance || Math.abs(p - 1) <= absTolerance || Math.abs(q) <= absTolerance || Math.abs(q - 1) <= absTolerance;
        }
    }

    /**
     * Return {@code true} if the given line segment crosses/touches another line segment in space.
     *
     * @param l1p1x x component of start point of first line
     * @param l1p1y y component of start point of first line
     * @param l1p2x x component of end point of first line
     * @param l1p2y y component of end point of first line
     * @param l2p1x x component of start point of second line
     * @param l2p1y y component of start point of second line
     * @param l2p2y y component of end point of second line
     * @param l2p2x x component of end point of second line
     * @return <code>true</code> if the line segments cross/touch, <code>false</code> if not
     */
    public static boolean isLineIntersectingLine(double l1p1x, double l1p1y, double l1p2x, double l1p2y, double l2p1x, double l2p1y, double l2p2x, double l2p2y) {
        // (p, q) is the first segment's direction and (u, v) the second's; g is their cross
        // product with opposite sign. g is zero for parallel or overlapping segments and for
        // zero-length segments, all of which are reported as not intersecting.
        double p = l1p2x - l1p1x;
        double q = l1p2y - l1p1y;
        double u = l2p2x - l2p1x;
        double v = l2p2y - l2p1y;
        double g = u * q - v * p;
        if (g != 0.0) {
            // This t is the factor along the second segment; the one computed below is the factor
            // along the first. Both must lie in [0, 1] inclusive. Example: (0, 0)-(2, 0) against
            // (1, -1)-(1, 3) gives g = -8, then t = -2 / -8 = 0.25 on the second segment and t =
            // -4 / -8 = 0.5 on the first.
            double s = (l1p1x - l2p1x) * q - (l1p1y - l2p1y) * p;
            double t = s / g;
            if (t >= 0.0 && t <= 1.0) {
                s = (l2p1y - l1p1y) * u - (l2p1x - l1p1x) * v;
                t = s / g;
                if (t >= 0.0 && t <= 1.0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns {@code true} if the line segment specified by {@code (x1, y1) - (x2, y2)} crosses or touches a box in space.
     *
     * @param x1 x component of start point of line segment
     * @param y1 y component of start point of line segment
     * @param x2 x component of end point of line segment
     * @param y2 y component of end point of line segment
     * @param rectX x component of upper left corner of the rectangle in space
     * @param rectY y component of upper left corner of the rectangle in space
     * @param rectW width of the rectangle in space
     * @param rectH height of the rectangle in space
     * @return <code>true</code> if the line segment crosses/touches the box in space, otherwise <code>false</code>
     */
    public static boolean isLineIntersectingRectangle(double x1, double y1, double x2, double y2, double rectX, double rectY, double rectW, double rectH) {
        // Negative extents are flipped so that x <= w and y <= h. Despite their names, w and h
        // hold the far edge coordinates, not the width and height. Example: rectX 10 and rectW -4
        // give x 6 and w 10.
        final double x, y, w, h;
        if (rectW < 0) {
            x = rectX + rectW;
            w = rectX;
        } else {
            x = rectX;
            w = rectX + rectW;
        }

        if (rectH < 0) {
            y = rectY + rectH;
            h = rectY;
        } else {
            y = rectY;
            h = rectY + rectH;
        }

        // Each endpoint gets an outcode with one x bit and one y bit: 0x1 before x, 0x2 within,
        // 0x4 at or beyond the far x edge, and 0x10, 0x20, 0x40 likewise for y. The bounds are
        // half-open: a point exactly on x or y counts as within, while a point exactly on the far
        // edge counts as outside. For rectangle (0, 0, 10, 10), point (5, 5) gets 0x22 and point
        // (10, 5) gets 0x24.
        int out1;
        int out2;
        if (x1 < x) {
            out1 = 0x1;
        } else if (x1 >= w) {
            out1 = 0x4;
        } else {
            out1 = 0x2;
        }

        if (y1 < y) {
            out1 |= 0x10;
        } else if (y1 >= h) {
            out1 |= 0x40;
        } else {
            out1 |= 0x20;
        }

        if (x2 < x) {
            out2 = 0x1;
        } else if (x2 >= w) {
            out2 = 0x4;
        } else {
            out2 = 0x2;
        }

        if (y2 < y) {
            out2 |= 0x10;
        } else if (y2 >= h) {
            out2 |= 0x40;
        } else {
            out2 |= 0x20;
        }

        int out = out1 | out2;
        // 0x55 is the union of the four outside bits. If neither endpoint carries one, both lie in
        // the rectangle.
        if ((out & 0x55) == 0) {
            return true;
        }

        // Trivial rejection. If both x bits 0x1 and 0x2 are missing, both endpoints are at or
        // beyond the right edge; the other three tests catch both left of x, both at or beyond the
        // far y edge, and both before y.
        if ((out & 0x3) == 0 || (out & 0x6) == 0 || (out & 0x30) == 0 || (out & 0x60) == 0) {
            return false;
        }

        // 0x22 is the code for within along both axes.
        if (out1 == 0x22 || out2 == 0x22) {
            // one point is inside
            return true;
        }

        if (out == 0) {
            return false;
        }

        // The segment can only enter through a side where one of its endpoints lies outside, so
        // only those edges are tested. The edge tests are inclusive, so touching an edge or a
        // corner counts as intersecting.
        if ((out & 0x1) != 0) {
            if (isLineIntersectingLine(x1, y1, x2, y2, x, y, x, h)) {
                return true;
            }
        }

        if ((out & 0x4) != 0) {
            if (isLineIntersectingLine(x1, y1, x2, y2, w, y, w, h)) {
                return true;
            }
        }

        if ((out & 0x10) != 0) {
            if (isLineIntersectingLine(x1, y1, x2, y2, x, y, w, y)) {
                return true;
            }
        }

        if ((out & 0x40) != 0) {
            return isLineIntersectingLine(x1, y1, x2, y2, x, h, w, h);
        }

        return false;
    }

    /**
     * Returns {@code true} if the line segment specified by {@code (x1, y1) - (x2, y2)} crosses or touches a box in space.
     *
     * @param x1 x component of start point of line segment
     * @param y1 y component of start point of line segment
     * @param x2 x component of end point of line segment
     * @param y2 y component of end point of line segment
     * @param rect rectangle in space
     * @return <code>true</code> if the line segment crosses/touches the box in space, otherwise <code>false</code>
     */
    public static boolean isLineIntersectingRectangle(double x1, double y1, double x2, double y2, final @NotNull Rectangle2D rect) {
        return isLineIntersectingRectangle(x1, y1, x2, y2, rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    /**
     * Returns {@code true} if the rectangle specified by {@code (x1, y1, w1, h1)} crosses or touches a box in space.
     *
     * @param x1 x component of upper left corner of box in space
     * @param y1 y component of upper left corner of box in space
     * @param w1 width of box in space
     * @param h1 height of box in space
     * @param x2 x component of upper left corner of box in space to be intersected
     * @param y2 y component of upper left corner of box in space to be intersected
     * @param w2 width of box in space to be intersected
     * @param h2 height of box in space to be intersected
     * @return <code>true</code> if the box in space crosses/touches the other box in space, otherwise <code>false</code>
     */
    public static boolean isRectangleIntersectingRectangle(double x1, double y1, double w1, double h1, double x2, double y2, double w2, double h2) {
        final double sx1, sx2, sy1, sy2;
        // Negative extents are flipped so that sx1 <= sx2, sy1 <= sy2, dx1 <= dx2 and dy1 <= dy2.
        if (w1 < 0) {
            sx1 = x1 + w1;
            sx2 = x1;
        } else {
            sx1 = x1;
            sx2 = x1 + w1;
        }

        if (h1 < 0) {
            sy1 = y1 + h1;
            sy2 = y1;
        } else {
            sy1 = y1;
            sy2 = y1 + h1;
        }

        final double dx1, dx2, dy1, dy2;
        if (w2 < 0) {
            dx1 = x2 + w2;
            dx2 = x2;
        } else {
            dx1 = x2;
            dx2 = x2 + w2;
        }

        if (h2 < 0) {
            dy1 = y2 + h2;
            dy2 = y2;
        } else {
            dy1 = y2;
            dy2 = y2 + h2;
        }

        // Closed intervals on both axes mean that rectangles sharing only an edge or a corner
        // count as intersecting. Example: (0, 0, 1, 1) and (1, 0, 1, 1) give dx1 = 1 <= sx2 = 1.
        return dx2 >= sx1 && dy2 >= sy1 && dx1 <= sx2 && dy1 <= sy2;
    }

    /**
     * Returns <code>true</code> if the rectangle {@code rect1} crosses or touches the rectangle {@code rect2}.
     *
     * @param rect1 source rectangle
     * @param rect2 destination rectangle to be intersected
     * @return <code>true</code> if the rectangle crosses/touches the other rectangle, otherwise <code>false</code>
     */
    public static boolean isRectangleIntersectingRectangle(final @NotNull Rectangle2D rect1, final @NotNull Rectangle2D rect2) {
        return isRectangleIntersectingRectangle(rect1.getX(), rect1.getY(), rect1.getWidth(), rect1.getHeight(), rect2.getX(), rect2.getY(), rect2.getWidth(), rect2.getHeight());
    }

    /**
     * Return {@code true} if any part of the path described by {@code shape}
     * intersects with the rectangle described by {@code rect}.
     *
     * @param shape walking shape
     * @param rect rectangle to be intersected by the boundary of the shape
     * @param flatness maximum allowed flatness for curved boundary approximation
     * @return <code>true</code> if the flattened path crosses or touches the rectangle, else <code>false</code>.
     */
    public static boolean isShapeBoundaryIntersectingRectangle(final @NotNull Shape shape, final @NotNull Rectangle2D rect, final double flatness) {
        // Cheap rejection by bounds before walking the path.
        if (!isRectangleIntersectingRectangle(shape.getBounds2D(), rect)) {
            return false;
        }

        final java.awt.geom.Point2D lastMoveToPoint = new java.awt.geom.Point2D.Double();
        final java.awt.geom.Point2D lastPoint = new java.awt.geom.Point2D.Double();
        final double[] coords = new double[6];
        // A flattening path iterator yields only move, line and close segments, so curves arrive
        // as straight pieces within flatness. Only the boundary is tested: a rectangle lying
        // wholly inside the shape's interior, away from its boundary, gives false.
        for(final PathIterator pathIterator = shape.getPathIterator(null, flatness); !pathIterator.isDone(); pathIterator.next()) {
            switch (pathIterator.currentSegment(coords)) {
                case PathIterator.SEG_MOVETO:
                    lastMoveToPoint.setLocation(coords[0], coords[1]);
                    lastPoint.setLocation(coords[0], coords[1]);
                    break;

                case PathIterator.SEG_LINETO:
                    if (isLineIntersectingRectangle(lastPoint.getX(), lastPoint.getY(), coords[0], coords[1], rect)) {
                        return true;
                    }
                    lastPoint.setLocation(coords[0], coords[1]);
                    break;

                // Close adds the implicit segment back to the last move-to point, and following
                // line segments start from there.
                case PathIterator.SEG_CLOSE:
                    if (isLineIntersectingRectangle(lastMoveToPoint.getX(), lastMoveToPoint.getY(), lastPoint.getX(), lastPoint.getY(), rect)) {
                        return true;
                    }
                    lastPoint.setLocation(lastMoveToPoint);
                    break;

                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Converts 3 given coordinate pairs for a quadratic Bezier spline into
     * the needed 4 components for a cubic Bezier spline.
     * <p>Specification for array {@code coords}</p>
     * <pre><code>coords[0] = Bc1.x
coords[1] = Bc1.y
coords[2] = B1.x
coords[3] = B1.y</code></pre>
     * @param startPointX x component of arbitrary start point (begin point of Bezier curve)
     * @param startPointY y component of arbitrary start point (begin point of Bezier curve)
     * @param coords coordinate array with at least 6 elements, overwritten with the cubic control and end points, must not be <code>null</code>.
     */
    public static void expandQuadToCubicBezierCoordinates(double startPointX, double startPointY, @NotNull double[] coords) {
        // Each cubic control point lies two thirds of the way from an end point towards the
        // quadratic control point. Example: start (0, 0), control (3, 3) and end (6, 0) give
        // controls (2, 2) and (4, 2) with end (6, 0).
        double x0 = coords[0];
        double y0 = coords[1];
        // Order matters. The quadratic control is saved and the end point moved to slots 4 and 5
        // before slots 0 to 3 are overwritten, and the second control reads the end from its new
        // slots.
        coords[4] = coords[2];
        coords[5] = coords[3];

        coords[0] = (startPointX + 2.0 * x0) / 3.0;
        coords[1] = (startPointY + 2.0 * y0) / 3.0;
        coords[2] = (coords[4] + 2.0 * x0) / 3.0;
        coords[3] = (coords[5] + 2.0 * y0) / 3.0;
    }

    /*
     * Private constants
     */
    private static final double ALLOWED_COSINE_DEVIATION = 1e-14;
    /**
     * This margin lets cosines that rounding pushes just outside [-1, 1] still be clamped. The
     * accepted interval is [-1 - 1e-14, 1 + 1e-14].
     */
    private static final double ALLOWED_COSINE_INTERVAL_START = -1 - ALLOWED_COSINE_DEVIATION;
    private static final double ALLOWED_COSINE_INTERVAL_END = 1 + ALLOWED_COSINE_DEVIATION;

}
