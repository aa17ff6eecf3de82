/*
 * Computes axis-aligned bounds of circles and arcs seen through a transformation, and provides box
 * tests, intersection, transformation and expansion for 2D and 3D bounds. The circle and arc
 * methods map unit-circle points (cos α, sin α, 0) through a Transformation3D. They find the
 * angles where each output coordinate is extremal and add the images of those points to a
 * caller-owned VariableBounds3D, so repeated calls keep growing the same bounds. When wx and wy
 * are both zero a closed-form atan2 path is used; otherwise a tangent half-angle quadratic is
 * solved. The other methods only read minimal and maximal corners, and each first handles invalid
 * bounds before comparing coordinates.
 */
package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.awt.geom.Rectangle2D;

/**
 * Holds only static helpers; the private constructor stops instances from being made.
 */
public final class BoundsTool {
    private BoundsTool()
    {
    }


    /**
     * Combines transformation with a translation to centerPoint and a scaling by radius, then
     * bounds the unit circle under that combined transformation.
     */
    public static void addCircleBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation, @NotNull IPoint3D centerPoint, double radius)
    {
        final Transformation3D t = transformation.mult(TrafoUtil.createTranslation3D(centerPoint)).mult(TrafoUtil.createScaling3D(radius));
        addCircleBounds(bounds, t);
    }


    public static void addCircleBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation)
    {
        // With wx and wy both zero, w stays constant along the circle, so each output coordinate
        // is a·cos α + b·sin α plus a constant, with extremes at atan2(b, a) and that angle plus
        // π. Example: a = 0, b = 2 gives α = π/2 and 3π/2, the points (0, 1, 0) and (0, −1, 0).
        if (transformation.getWX() == 0 && transformation.getWY() == 0)
        {
            addParametricCirclePoint(bounds, transformation, transformation.getXX(), transformation.getXY());
            addParametricCirclePoint(bounds, transformation, transformation.getYX(), transformation.getYY());
            addParametricCirclePoint(bounds, transformation, transformation.getZX(), transformation.getZY());
        }
        else
        {
            // Here w changes with the angle and each coordinate is a quotient, so the full circle
            // is searched as the arc from 0 to 2π.
            addPerspectiveArcPoints(bounds, transformation, 0.0, AngleUnit.FULL_CIRCLE_RADIANS);
        }
    }


    /**
     * Finds, for each of the three output coordinates, the arc angles where the projected
     * coordinate is critical. For x' = (xx·cos + xy·sin + xw) / (wx·cos + wy·sin + ww), the
     * derivative's numerator simplifies, using sin² + cos² = 1, to a·sin α + b·cos α = c with the
     * a, b and c passed below. The z column is not read because the circle has z = 0.
     */
    private static void addPerspectiveArcPoints(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation, double startAngle, double endAngle)
    {
        final double xx = transformation.getXX();
        final double xy = transformation.getXY();
        final double xw = transformation.getXW();
        final double yx = transformation.getYX();
        final double yy = transformation.getYY();
        final double yw = transformation.getYW();
        final double zx = transformation.getZX();
        final double zy = transformation.getZY();
        final double zw = transformation.getZW();
        final double wx = transformation.getWX();
        final double wy = transformation.getWY();
        final double ww = transformation.getWW();

        // per output coordinate: extremes of the projected (divided by w) circle
        addParametricCirclePoint(bounds, transformation, xx * ww - xw * wx, xw * wy - xy * ww, xy * wx - xx * wy, startAngle, endAngle);
        addParametricCirclePoint(bounds, transformation, yx * ww - yw * wx, yw * wy - yy * ww, yy * wx - yx * wy, startAngle, endAngle);
        addParametricCirclePoint(bounds, transformation, zx * ww - zw * wx, zw * wy - zy * ww, zy * wx - zx * wy, startAngle, endAngle);

    }


    // adds the points where a * cos(alpha) + b * sin(alpha) becomes extremal
    private static void addParametricCirclePoint(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation,
                                                 double a, double b)
    {
        // Both coefficients zero means the coordinate does not vary along the circle, so no
        // extreme angle exists and nothing is added.
        if (a == 0 && b == 0) return;
        double alpha = Math.atan2(b, a);
        addParametricCirclePoint(bounds, transformation, alpha);
        addParametricCirclePoint(bounds, transformation, alpha + Math.PI);
    }


    /**
     * Solves a·sin α + b·cos α = c with t = tan(α/2), sin α = 2t/(1+t²) and cos α = (1−t²)/(1+t²).
     * This gives d·t² − 2a·t + (c − b) = 0 with d = b + c and roots t = (a ± √(a² + b² − c²)) / d,
     * and each root maps back through α = 2·atan(t). Example: a = 0, b = 1, c = 0 (cos α = 0)
     * gives d = 1, e = 1, roots −1 and 1, and α = −π/2 folded to π/2, then π/2 and 3π/2 tried.
     */
    private static void addParametricCirclePoint(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation,
                                                 double a, double b, double c, double startAngle, double endAngle)
    {

        final double d = b + c;
        // When d is zero the t² term drops out. t tending to infinity then corresponds to α = π,
        // which solves the equation because c = −b. It is checked directly against the half-open
        // range [startAngle, endAngle), not with isOnArc.
        if (d == 0)
        {
            final double alpha = Math.PI;
            if ((alpha >= startAngle) && (alpha < endAngle))
                addParametricCirclePoint(bounds, transformation, alpha);
            // The remaining linear equation −2a t + (c − b) = 0 gives t = −b / a.
            if (a != 0)
            {
                // atan yields (−π/2, π/2), so beta lies in (−π, π) and may be negative; isOnArc
                // handles that wrap.
                final double beta = 2 * Math.atan(-b / a);
                if (isOnArc(beta, startAngle, endAngle))
                    addParametricCirclePoint(bounds, transformation, beta);
            }
            return;
        }
        double e = a * a + b * b - c * c;
        // A negative discriminant means |c| exceeds the amplitude √(a² + b²), so no real angle
        // solves the equation and no point is added.
        if (e < 0) return;
        e = Math.sqrt(e);
        // f and g only decide which roots are tried: a zero f + g skips the first root and a zero
        // f − g skips the second.
        final double f = a * e;
        final double g = a * a + b * d;
        double alpha;
        if ((f + g) != 0)
        {
            // Root for t = (a − e) / d. It is folded into [0, π) and then added again at each step
            // of π below 2π, where it lies on the arc.
            alpha = 2 * Math.atan((a - e) / d);
            while (alpha >= Math.PI) alpha -= Math.PI;
            while (alpha < 0) alpha += Math.PI;
            // Starting in [0, π), the loop tries alpha and then alpha + π, each against the arc.
            while (alpha < AngleUnit.FULL_CIRCLE_RADIANS)
            {
                if (isOnArc(alpha, startAngle, endAngle))
                    addParametricCirclePoint(bounds, transformation, alpha);
                alpha += Math.PI;
            }
        }
        if ((f - g) != 0)
        {
            // Second root t = (a + e) / d, folded and stepped the same way as the first.
            alpha = 2 * Math.atan((a + e) / d);
            while (alpha >= Math.PI) alpha -= Math.PI;
            while (alpha < 0) alpha += Math.PI;
            while (alpha < AngleUnit.FULL_CIRCLE_RADIANS)
            {
                if (isOnArc(alpha, startAngle, endAngle))
                    addParametricCirclePoint(bounds, transformation, alpha);
                alpha += Math.PI;
            }
        }

    }


    /**
     * Java's % keeps the sign of the dividend, so a negative remainder is moved up one full turn.
     * That gives the offset from startAngle in [0, 2π), and the angle is on the arc when the
     * offset is at most the span. Example: start 3π/2, end 5π/2, alpha π/4: offset −5π/4 becomes
     * 3π/4 ≤ π, so the result is true.
     */
    private static boolean isOnArc(double alpha, double startAngle, double endAngle)
    {
        double offset = (alpha - startAngle) % AngleUnit.FULL_CIRCLE_RADIANS;
        if (offset < 0) offset += AngleUnit.FULL_CIRCLE_RADIANS;
        return offset <= endAngle - startAngle;
    }


    /**
     * Maps the unit-circle point at alpha, in the z = 0 plane, through transformation and grows
     * bounds by the result.
     */
    private static void addParametricCirclePoint(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation, double alpha)
    {

        bounds.add(transformation.mult(new ImmutablePoint3D(Math.cos(alpha), Math.sin(alpha), 0)));
    }


    /**
     * Places the unit circle the same way as the circle overload with center and radius, then
     * bounds only the given arc.
     */
    public static void addArcBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation, @NotNull IPoint3D centerPoint, double radius, @NotNull Angle startAngle, @NotNull Angle arcSweep)
    {
        addArcBounds(bounds, transformation.mult(TrafoUtil.createTranslation3D(centerPoint)).mult(TrafoUtil.createScaling3D(radius)), startAngle, arcSweep);
    }


    /**
     * Puts the arc into the form start ≤ end first, so a negative sweep runs from startAngle +
     * sweep up to startAngle. Both endpoints are always added, so the searches afterwards only
     * need extremes inside the arc.
     */
    public static void addArcBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation, @NotNull Angle startAngle, @NotNull Angle sweepAngle)
    {

        double start, end;
        if (sweepAngle.radians() < 0)
        {
            start = startAngle.radians() + sweepAngle.radians();
            end = startAngle.radians();
        }
        else
        {
            start = startAngle.radians();
            end = startAngle.radians() + sweepAngle.radians();
        }
        double span = end - start;
        // Spans above 2π cover the full circle and are limited to 2π. Example: 5π becomes 2π. A
        // span of exactly 2π is kept as is.
        if (span > AngleUnit.FULL_CIRCLE_RADIANS)
        {
            span = AngleUnit.FULL_CIRCLE_RADIANS;
            end = start + span;
        }
        // A negative start is moved into (0, 2π] by one remainder plus a full turn, and end keeps
        // the same span. Example: start −π/2 becomes 3π/2. A start of −2π yields 2π, because the
        // remainder is −0.0.
        if (start < 0)
        {
            start = start % AngleUnit.FULL_CIRCLE_RADIANS + AngleUnit.FULL_CIRCLE_RADIANS;
            end = start + span;
        }


        // Endpoints go in first; addParametricArcPoints skips angles equal to start and end for
        // that reason.
        addParametricCirclePoint(bounds, transformation, start);
        addParametricCirclePoint(bounds, transformation, end);

        // Same split as in addCircleBounds: constant w uses atan2 extremes limited to the arc, and
        // varying w uses the perspective solver over [start, end].
        if (transformation.getWX() == 0 && transformation.getWY() == 0)
        {
            addParametricArcPoints(bounds, transformation, transformation.getXX(), transformation.getXY(), start, end);
            addParametricArcPoints(bounds, transformation, transformation.getYX(), transformation.getYY(), start, end);
            addParametricArcPoints(bounds, transformation, transformation.getZX(), transformation.getZY(), start, end);
        }
        else
        {
            addPerspectiveArcPoints(bounds, transformation, start, end);
        }
    }


    /**
     * atan2's angle is moved into [0, π) because extremes of a·cos α + b·sin α repeat every π. It
     * is then stepped by π until it passes start, and each later step below end is added. Example:
     * a = 1, b = 0, start π/2, end 3π/2: α = 0 steps to π, which is added, and 2π stops the loop.
     */
    private static void addParametricArcPoints(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation,
                                               double a, double b, double start, double end)
    {
        if (a == 0 && b == 0) return;
        double alpha = Math.atan2(b, a);
        if (alpha < 0) alpha += AngleUnit.FULL_CIRCLE_RADIANS;
        if (alpha >= Math.PI) alpha -= Math.PI;
        while (alpha <= start) alpha += Math.PI;
        while (alpha < end)
        {
            addParametricCirclePoint(bounds, transformation, alpha);
            alpha += Math.PI;
        }
    }


    /**
     * Overlap test on closed intervals per axis: a rectangle that only touches an edge counts as
     * intersecting, and invalid bounds never intersect.
     */
    public static boolean intersectsRectangöe2D(@NotNull Bounds2D bounds, @NotNull Rectangle2D rect)
    {

        if (!bounds.isValid()) return false;
        final IPoint2D minimalCorner = bounds.getMinimalCorner();
        final IPoint2D maximalCorner = bounds.getMaximalCorner();
        return !((minimalCorner.getX() > rect.getMaxX())
                || (maximalCorner.getX() < rect.getMinX())
                || (minimalCorner.getY() > rect.getMaxY())
                || (maximalCorner.getY() < rect.getMinY()));
    }


    /**
     * Two boxes are disjoint exactly when one lies wholly beyond the other on some axis; touching
     * edges count as intersecting, and either box being invalid gives false.
     */
    public static boolean intersectsBox2D(@NotNull Bounds2D bounds1, @NotNull Bounds2D bounds2)
    {
        if (isAnyInvalid(bounds1, bounds2)) return false;
        final IPoint2D minimalCorner1 = bounds1.getMinimalCorner();
        final IPoint2D maximalCorner1 = bounds1.getMaximalCorner();
        final IPoint2D minimalCorner2 = bounds2.getMinimalCorner();
        final IPoint2D maximalCorner2 = bounds2.getMaximalCorner();
        return !((minimalCorner1.getX() > maximalCorner2.getX())
                || (maximalCorner1.getX() < minimalCorner2.getX())
                || (minimalCorner1.getY() > maximalCorner2.getY())
                || (maximalCorner1.getY() < minimalCorner2.getY()));
    }


    /**
     * Each axis takes the larger minimum and the smaller maximum, and an empty interval on any
     * axis gives INVALID. Equal values are kept, so [0,2]×[0,2] with [1,3]×[2,5] gives the
     * zero-height box [1,2]×[2,2].
     */
    @NotNull
    public static Bounds2D intersect(@NotNull Bounds2D bounds1, @NotNull Bounds2D bounds2)
    {
        if (isAnyInvalid(bounds1, bounds2)) return Bounds2D.INVALID;
        final IPoint2D minimalCorner1 = bounds1.getMinimalCorner();
        final IPoint2D maximalCorner1 = bounds1.getMaximalCorner();
        final IPoint2D minimalCorner2 = bounds2.getMinimalCorner();
        final IPoint2D maximalCorner2 = bounds2.getMaximalCorner();

        final Point2D min = new Point2D();
        final Point2D max = new Point2D();

        for (Coordinate coord : Coordinate.COORDS_2D)
        {
            final double maxMin = Math.max(minimalCorner1.get(coord), minimalCorner2.get(coord));
            final double minMax = Math.min(maximalCorner1.get(coord), maximalCorner2.get(coord));
            if (maxMin > minMax) return Bounds2D.INVALID;
            min.set(coord, maxMin);
            max.set(coord, minMax);
        }
        return new SimpleBounds2D(min, max);
    }


    /**
     * Same closed-interval test as intersectsBox2D with z added.
     */
    public static boolean intersectsBox3D(@NotNull Bounds3D bounds1, @NotNull Bounds3D bounds2)
    {
        if (isAnyInvalid(bounds1, bounds2)) return false;
        final IPoint3D minimalCorner1 = bounds1.getMinimalCorner();
        final IPoint3D maximalCorner1 = bounds1.getMaximalCorner();
        final IPoint3D minimalCorner2 = bounds2.getMinimalCorner();
        final IPoint3D maximalCorner2 = bounds2.getMaximalCorner();
        return !((minimalCorner1.getX() > maximalCorner2.getX())
                || (maximalCorner1.getX() < minimalCorner2.getX())
                || (minimalCorner1.getY() > maximalCorner2.getY())
                || (maximalCorner1.getY() < minimalCorner2.getY())
                || (minimalCorner1.getZ() > maximalCorner2.getZ())
                || (maximalCorner1.getZ() < minimalCorner2.getZ()));
    }


    /**
     * Same per-axis rule as the 2D intersect over x, y and z; one empty axis makes the whole
     * result INVALID.
     */
    @NotNull
    public static Bounds3D intersect(@NotNull Bounds3D bounds1, @NotNull Bounds3D bounds2)
    {
        if (isAnyInvalid(bounds1, bounds2)) return Bounds3D.INVALID;
        final IPoint3D minimalCorner1 = bounds1.getMinimalCorner();
        final IPoint3D maximalCorner1 = bounds1.getMaximalCorner();
        final IPoint3D minimalCorner2 = bounds2.getMinimalCorner();
        final IPoint3D maximalCorner2 = bounds2.getMaximalCorner();

        final Point3D min = new Point3D();
        final Point3D max = new Point3D();

        for (Coordinate coord : Coordinate.COORDS_3D)
        {
            final double maxMin = Math.max(minimalCorner1.get(coord), minimalCorner2.get(coord));
            final double minMax = Math.min(maximalCorner1.get(coord), maximalCorner2.get(coord));
            if (maxMin > minMax) return Bounds3D.INVALID;
            min.set(coord, maxMin);
            max.set(coord, minMax);
        }
        return new SimpleBounds3D(min, max);
    }


    /**
     * Inclusive test that bounds1 holds bounds2. Invalid input gives false, unlike
     * isOuterContainingInner, which accepts an invalid inner box.
     */
    public static boolean contains(@NotNull Bounds2D bounds1, @NotNull Bounds2D bounds2)
    {
        if (isAnyInvalid(bounds1, bounds2)) return false;
        final IPoint2D minimalCorner1 = bounds1.getMinimalCorner();
        final IPoint2D maximalCorner1 = bounds1.getMaximalCorner();
        final IPoint2D minimalCorner2 = bounds2.getMinimalCorner();
        final IPoint2D maximalCorner2 = bounds2.getMaximalCorner();
        return ((minimalCorner1.getX() <= minimalCorner2.getX())
                && (maximalCorner1.getX() >= maximalCorner2.getX())
                && (minimalCorner1.getY() <= minimalCorner2.getY())
                && (maximalCorner1.getY() >= maximalCorner2.getY()));
    }


    /**
     * True when the rectangle lies inside the bounds, edges included; invalid bounds give false.
     */
    public static boolean contains(@NotNull Bounds2D bounds, @NotNull Rectangle2D rect)
    {
        if (!bounds.isValid()) return false;
        final IPoint2D minimalCorner = bounds.getMinimalCorner();
        final IPoint2D maximalCorner = bounds.getMaximalCorner();
        return ((minimalCorner.getX() <= rect.getMinX())
                && (maximalCorner.getX() >= rect.getMaxX())
                && (minimalCorner.getY() <= rect.getMinY())
                && (maximalCorner.getY() >= rect.getMaxY()));
    }


    /**
     * Reverse of the overload above: the bounds must lie inside the rectangle, edges included.
     */
    public static boolean contains(@NotNull Rectangle2D rect, @NotNull Bounds2D bounds)
    {
        if (!bounds.isValid()) return false;
        final IPoint2D minimalCorner = bounds.getMinimalCorner();
        final IPoint2D maximalCorner = bounds.getMaximalCorner();
        return ((rect.getMinX() <= minimalCorner.getX())
                && (rect.getMaxX() >= maximalCorner.getX())
                && (rect.getMinY() <= minimalCorner.getY())
                && (rect.getMaxY() >= maximalCorner.getY()));
    }


    /**
     * 3D form of the inclusive containment test; either box being invalid gives false.
     */
    public static boolean contains(@NotNull Bounds3D bounds1, @NotNull Bounds3D bounds2)
    {
        if (isAnyInvalid(bounds1, bounds2)) return false;
        final IPoint3D minimalCorner1 = bounds1.getMinimalCorner();
        final IPoint3D maximalCorner1 = bounds1.getMaximalCorner();
        final IPoint3D minimalCorner2 = bounds2.getMinimalCorner();
        final IPoint3D maximalCorner2 = bounds2.getMaximalCorner();
        return ((minimalCorner1.getX() <= minimalCorner2.getX())
                && (maximalCorner1.getX() >= maximalCorner2.getX())
                && (minimalCorner1.getY() <= minimalCorner2.getY())
                && (maximalCorner1.getY() >= maximalCorner2.getY())
                && (minimalCorner1.getZ() <= minimalCorner2.getZ())
                && (maximalCorner1.getZ() >= maximalCorner2.getZ()));
    }


    /**
     * Identity or invalid input is returned as a copy, untransformed. Otherwise each corner from
     * getBoundsCorners is loaded into p, transformed and added to a new box, so the result is the
     * axis-aligned box around the transformed corners.
     */
    @NotNull
    @SuppressWarnings("SuspiciousNameCombination")
    public static Bounds3D getTransformedBoundingBox(@NotNull Bounds3D bounds, @NotNull Transformation3D t)
    {
        if (t.isIdentity() || !bounds.isValid())
        {
            return bounds.getCopy();
        }

        BoundingBox3D box = new BoundingBox3D();
        Point3D p = new Point3D();
        for (IPoint3D ip : TrafoUtil.getBoundsCorners(bounds))
        {
            p.setFrom(ip);
            t.transform(p);
            box.add(p);
        }
        return box;
    }


    /**
     * Stops at the first invalid entry; an empty argument list gives false.
     */
    public static boolean isAnyInvalid(@NotNull Bounds2D... bounds)
    {
        for (Bounds2D b : bounds) if (!b.isValid()) return true;
        return false;
    }


    public static boolean isAnyInvalid(@NotNull Bounds3D... bounds)
    {
        for (Bounds3D b : bounds) if (!b.isValid()) return true;
        return false;
    }


    /**
     * 2D form of the corner-transforming bounding box, with the same identity and invalid
     * shortcut.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    @NotNull
    public static Bounds2D getTransformedBoundingBox(@NotNull Bounds2D bounds, @NotNull Transformation2D t)
    {
        if (t.isIdentity() || !bounds.isValid())
        {
            return bounds.getCopy();
        }

        BoundingBox2D box = new BoundingBox2D();
        Point2D p = new Point2D();
        for (IPoint2D ip : TrafoUtil.getBoundsCorners(bounds))
        {
            p.setFrom(ip);
            t.transform(p);
            box.add(p);
        }
        return box;
    }


    /**
     * Invalid bounds act like an empty set: an invalid inner box fits in any valid outer box, and
     * an invalid outer box holds only an invalid inner one. Valid boxes compare inclusively, so
     * two equal boxes give true.
     */
    public static boolean isOuterContainingInner(@NotNull Bounds3D outerBounds, @NotNull Bounds3D innerBounds)
    {
        if (outerBounds.isValid())
        {
            if (innerBounds.isValid())
            {
                final IPoint3D min1 = innerBounds.getMinimalCorner();
                final IPoint3D max1 = innerBounds.getMaximalCorner();
                final IPoint3D min2 = outerBounds.getMinimalCorner();
                final IPoint3D max2 = outerBounds.getMaximalCorner();
                return min1.getX() >= min2.getX()
                        && min1.getY() >= min2.getY()
                        && min1.getZ() >= min2.getZ()
                        && max1.getX() <= max2.getX()
                        && max1.getY() <= max2.getY()
                        && max1.getZ() <= max2.getZ();
            }
            else
            {
                return true;
            }
        }
        else
        {
            return !innerBounds.isValid();
        }
    }


    /**
     * Strict enclosure: every face of the inner box must lie strictly inside the outer box, so
     * equal boxes give false, and any invalid input gives false.
     */
    public static boolean isOuterEnclosingInner(@NotNull Bounds3D outerBounds, @NotNull Bounds3D innerBounds)
    {
        if (outerBounds.isValid() && innerBounds.isValid())
        {
            final IPoint3D min1 = innerBounds.getMinimalCorner();
            final IPoint3D max1 = innerBounds.getMaximalCorner();
            final IPoint3D min2 = outerBounds.getMinimalCorner();
            final IPoint3D max2 = outerBounds.getMaximalCorner();
            return min1.getX() > min2.getX()
                    && min1.getY() > min2.getY()
                    && min1.getZ() > min2.getZ()
                    && max1.getX() < max2.getX()
                    && max1.getY() < max2.getY()
                    && max1.getZ() < max2.getZ();
        }
        else
        {
            return false;
        }
    }


    /**
     * 2D form of isOuterContainingInner with the same rules for invalid bounds.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isOuterContainingInner(@NotNull Bounds2D outerBounds, @NotNull Bounds2D innerBounds)
    {
        if (outerBounds.isValid())
        {
            if (innerBounds.isValid())
            {
                final IPoint2D min1 = innerBounds.getMinimalCorner();
                final IPoint2D max1 = innerBounds.getMaximalCorner();
                final IPoint2D min2 = outerBounds.getMinimalCorner();
                final IPoint2D max2 = outerBounds.getMaximalCorner();
                return min1.getX() >= min2.getX()
                        && min1.getY() >= min2.getY()
                        && max1.getX() <= max2.getX()
                        && max1.getY() <= max2.getY();
            }
            else
            {
                return true;
            }
        }
        else
        {
            return !innerBounds.isValid();
        }
    }


    /**
     * 2D form of the strict enclosure test; shared faces or invalid input give false.
     */
    @SuppressWarnings("unused")
    public static boolean isOuterEnclosingInner(@NotNull Bounds2D outerBounds, @NotNull Bounds2D innerBounds)
    {
        if (outerBounds.isValid() && innerBounds.isValid())
        {
            final IPoint2D min1 = innerBounds.getMinimalCorner();
            final IPoint2D max1 = innerBounds.getMaximalCorner();
            final IPoint2D min2 = outerBounds.getMinimalCorner();
            final IPoint2D max2 = outerBounds.getMaximalCorner();
            return min1.getX() > min2.getX()
                    && min1.getY() > min2.getY()
                    && max1.getX() < max2.getX()
                    && max1.getY() < max2.getY();
        }
        else
        {
            return false;
        }
    }


    /**
     * Two invalid boxes count as equal whatever corners they hold; otherwise both corner pairs
     * must match under IPoint2D.equals.
     */
    public static boolean isEqualBox(@NotNull Bounds2D bounds1, @NotNull Bounds2D bounds2)
    {
        if (!bounds1.isValid())
        {
            return !bounds2.isValid();
        }
        else if (!bounds2.isValid())
        {
            return false;
        }
        else
        {
            return IPoint2D.equals(bounds1.getMinimalCorner(), bounds2.getMinimalCorner())
                    && IPoint2D.equals(bounds1.getMaximalCorner(), bounds2.getMaximalCorner());
        }
    }


    /**
     * 3D form of isEqualBox with the same handling of invalid boxes.
     */
    public static boolean isEqualBox(@NotNull Bounds3D bounds1, @NotNull Bounds3D bounds2)
    {
        if (!bounds1.isValid())
        {
            return !bounds2.isValid();
        }
        else if (!bounds2.isValid())
        {
            return false;
        }
        else
        {
            return IPoint3D.equals(bounds1.getMinimalCorner(), bounds2.getMinimalCorner())
                    && IPoint3D.equals(bounds1.getMaximalCorner(), bounds2.getMaximalCorner());
        }
    }


    /**
     * Invalid input yields INVALID. Otherwise a box built from bounds gets the minimal corner
     * moved down by (dx, dy) and the maximal corner moved up by it. Example: [0,4]×[0,4] with dx =
     * 1 and dy = 2 adds (−1, −2) and (5, 6).
     */
    @NotNull
    public static Bounds2D expand(@NotNull Bounds2D bounds, double dx, double dy)
    {
        if (!bounds.isValid()) return Bounds2D.INVALID;
        final BoundingBox2D warpedT2dBounds = new BoundingBox2D(bounds);
        warpedT2dBounds.add(bounds.getMinimalCorner().minus(dx, dy));
        warpedT2dBounds.add(bounds.getMaximalCorner().plus(dx, dy));
        return warpedT2dBounds;
    }


    /**
     * Takes the per-axis amounts from expansion's x and y.
     */
    @NotNull
    public static Bounds2D expand(@NotNull Bounds2D bounds, @NotNull Coordinates2D expansion)
    {
        return expand(bounds, expansion.getX(), expansion.getY());
    }


    /**
     * 3D form of expand: the minimal corner is moved by (−dx, −dy, −dz), the maximal corner by
     * (dx, dy, dz).
     */
    @NotNull
    public static Bounds3D expand(@NotNull Bounds3D bounds, double dx, double dy, double dz)
    {
        if (!bounds.isValid()) return Bounds3D.INVALID;
        final BoundingBox3D warpedBounds = new BoundingBox3D(bounds);
        warpedBounds.add(bounds.getMinimalCorner().minus(dx, dy, dz));
        warpedBounds.add(bounds.getMaximalCorner().plus(dx, dy, dz));
        return warpedBounds;
    }


    /**
     * Takes the per-axis amounts from expansion's x, y and z.
     */
    @NotNull
    public static Bounds3D expand(@NotNull Bounds3D bounds, @NotNull Coordinates3D expansion)
    {
        return expand(bounds, expansion.getX(), expansion.getY(), expansion.getZ());
    }
}
