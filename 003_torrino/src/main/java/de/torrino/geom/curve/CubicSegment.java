/*
 * Models an immutable cubic Bézier segment from a start point, two control points and an end
 * point, with the four points also kept as vectors for coefficient arithmetic. Point evaluation
 * uses the Bernstein basis, and the static helpers are shared by the instance methods and usable
 * without an instance. Bounds come from the end points plus the interior roots of the derivative
 * in each coordinate. Line intersection writes the curve's signed distance from the line as a
 * cubic in t and solves it. The segment also supports de Casteljau splitting, reduction to
 * quadratic or linear segments, and a two-step path iterator.
 */
package de.torrino.geom.curve;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Indexable;
import de.torrino.generics.Pair;
import de.torrino.generics.Types;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds2D;
import de.torrino.math.MathUtil;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.Coordinates;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector2D;

import java.awt.geom.PathIterator;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

/**
 * Representation of a cubic segment.
 */
public class CubicSegment extends AbstractBasicSegment {

    /**
     * Start point; returned as both getStartPoint() and getP0().
     */
    @NotNull
    private final IPoint2D p0;
    @NotNull
    private final IPoint2D p1;
    @NotNull
    private final IPoint2D p2;
    @NotNull
    private final IPoint2D p3;
    /**
     * Vector forms of p0 to p3, built once in each constructor and used only to form the
     * polynomial coefficients in getIntersectionParametersWithInfiniteLine.
     */
    @NotNull
    private final IVector2D v0;
    @NotNull
    private final IVector2D v1;
    @NotNull
    private final IVector2D v2;
    @NotNull
    private final IVector2D v3;

    /**
     * Constructor setting the coordinates of the element.
     *
     * @param p0 start point
     * @param p1 1st control point
     * @param p2 2nd control point
     * @param p3 end point
     */
    public CubicSegment(@NotNull final IPoint2D p0, @NotNull final IPoint2D p1, @NotNull final IPoint2D p2, @NotNull final IPoint2D p3) {
        // Points are stored as copies obtained through getCopy().
        this.p0 = p0.getCopy();
        this.p1 = p1.getCopy();
        this.p2 = p2.getCopy();
        this.p3 = p3.getCopy();
        // The vectors are derived from the stored points, not from the arguments, so both views
        // describe the same coordinates.
        this.v0 = this.p0.asVector2D();
        this.v1 = this.p1.asVector2D();
        this.v2 = this.p2.asVector2D();
        this.v3 = this.p3.asVector2D();
    }

    /**
     * Constructor setting the coordinates of the element.
     *
     * @param coords coordinate array:<br>
     *               <ol>
     *               <li>{@code coords[0], coords[1]}: start point</li>
     *               <li>{@code coords[2], coords[3]}: 1st control point</li>
     *               <li>{@code coords[4], coords[5]}: 2nd control point</li>
     *               <li>{@code coords[6], coords[7]}: end point</li>
     *               </ol>
     */
    public CubicSegment(final double... coords) {
        // Values beyond index 7 are accepted and ignored; fewer than 8 fail before any field is
        // assigned.
        if (coords.length < 8)
            throw new IllegalArgumentException(String.format("Need at least 8 coordinates, but got %d!", coords.length));
        this.p0 = new ImmutablePoint2D(coords[0], coords[1]);
        this.p1 = new ImmutablePoint2D(coords[2], coords[3]);
        this.p2 = new ImmutablePoint2D(coords[4], coords[5]);
        this.p3 = new ImmutablePoint2D(coords[6], coords[7]);
        this.v0 = this.p0.asVector2D();
        this.v1 = this.p1.asVector2D();
        this.v2 = this.p2.asVector2D();
        this.v3 = this.p3.asVector2D();
    }

    /**
     * Constructor setting the coordinates of the element.
     *
     * @param p0     start point
     * @param coords coordinate array:<br>
     *               <ol>
     *               <li>{@code coords[0], coords[1]}: 1st control point</li>
     *               <li>{@code coords[2], coords[3]}: 2nd control point</li>
     *               <li>{@code coords[4], coords[5]}: end point</li>
     *               </ol>
     */
    public CubicSegment(@NotNull final IPoint2D p0, final double... coords) {
        // Only the first six values are read, so longer arrays are allowed.
        if (coords.length < 6)
            throw new IllegalArgumentException(String.format("Need at least 6 additional coordinates, but got %d!", coords.length));
        this.p0 = p0.getCopy();
        this.p1 = new ImmutablePoint2D(coords[0], coords[1]);
        this.p2 = new ImmutablePoint2D(coords[2], coords[3]);
        this.p3 = new ImmutablePoint2D(coords[4], coords[5]);
        this.v0 = this.p0.asVector2D();
        this.v1 = this.p1.asVector2D();
        this.v2 = this.p2.asVector2D();
        this.v3 = this.p3.asVector2D();
    }

    @Override
    @NotNull
    public Type getType() {
        return Type.Cubic;
    }

    @Override
    public void accept(@NotNull final SegmentVisitor visitor) {
        // Double dispatch: the visitor's CubicSegment overload is selected, which
        // getIntersectionParameters relies on when this segment is the argument.
        visitor.visit(this);
    }

    @Override
    @NotNull
    public IPoint2D getStartPoint() {
        return this.p0;
    }

    @Override
    @NotNull
    public IPoint2D getEndPoint() {
        return this.p3;
    }

    @Override
    public boolean isSane() {
        // The segment is sane only if every one of its four points is.
        return this.p0.isSane() && this.p1.isSane() && this.p2.isSane() && this.p3.isSane();
    }

    @NotNull
    public IPoint2D getP0() {
        return this.p0;
    }

    @NotNull
    public IPoint2D getP1() {
        return this.p1;
    }

    @NotNull
    public IPoint2D getP2() {
        return this.p2;
    }

    @NotNull
    public IPoint2D getP3() {
        return this.p3;
    }

    /**
     * Returns the parametric point at distance {@code t} of this segment.
     * {@code t} has to be between 0 (the start) and 1 (the end) of the segment.
     */
    @NotNull
    @Override
    public IPoint2D getPoint(final double t) {
        // Delegates to the static 2D evaluator, which throws for parameters outside the valid
        // range.
        return getPoint(t, this.p0, this.p1, this.p2, this.p3);
    }

    /**
     * Returns the control points of this cubic segment:<br>
     * {@code getP0(), getP1(), getP2(), getP3()}
     */
    @NotNull
    @Override
    public Indexable<IPoint2D> getControlPoints() {
        // The view's indices follow curve order: 0 is the start, 3 is the end.
        return Indexable.viewArray(this.p0, this.p1, this.p2, this.p3);
    }

    /**
     * Returns the parametric point at distance {@code t} of a cubic Bézier curve.
     * {@code t} has to be between 0 (the start) and 1 (the end) of the segment.
     */
    @NotNull
    public static IPoint2D getPoint(final double t,
                                    @NotNull final IPoint2D p0,
                                    @NotNull final IPoint2D p1,
                                    @NotNull final IPoint2D p2,
                                    @NotNull final IPoint2D p3) {
        // The range check happens first, so invalid t never reaches the arithmetic.
        if (!isValidParameter(t)) {
            throw new IllegalArgumentException(String.format("t has to be between 0 and 1, but is %f!", t));
        }
        // get the basis polynomials:
        final double mt1 = 1.0 - t;
        // The four Bernstein weights (1-t)^3, 3t(1-t)^2, 3t^2(1-t) and t^3 sum to 1. At t = 0.5
        // they are 0.125, 0.375, 0.375 and 0.125; with x values 0, 3, 3, 0 this gives 0.375*3 +
        // 0.375*3 = 2.25.
        final double mt2 = mt1 * mt1;
        final double mt3 = mt2 * mt1;
        final double t2  = t * t;
        final double t1  = 3.0 * t * mt2;
        final double t21 = 3.0 * t2 * mt1;
        final double t3  = t2 * t;
        return new ImmutablePoint2D(mt3 * p0.getX() + t1 * p1.getX() + t21 * p2.getX() + t3 * p3.getX(),
                mt3 * p0.getY() + t1 * p1.getY() + t21 * p2.getY() + t3 * p3.getY());
    }

    /**
     * Returns the parametric point at distance {@code t} of a cubic Bézier curve.
     * {@code t} has to be between 0 (the start) and 1 (the end) of the segment.
     */
    @NotNull
    public static IPoint3D getPoint(final double t,
                                    @NotNull final IPoint3D p0,
                                    @NotNull final IPoint3D p1,
                                    @NotNull final IPoint3D p2,
                                    @NotNull final IPoint3D p3) {
        // Same range check and basis as the 2D overload, applied to the z coordinate as well.
        if (!isValidParameter(t)) {
            throw new IllegalArgumentException(String.format("t has to be between 0 and 1, but is %f!", t));
        }
        // get the basis polynomials:
        final double mt1 = 1.0 - t;
        final double mt2 = mt1 * mt1;
        final double mt3 = mt2 * mt1;
        final double t2  = t * t;
        final double t1  = 3.0 * t * mt2;
        final double t21 = 3.0 * t2 * mt1;
        final double t3  = t2 * t;
        return new ImmutablePoint3D(mt3 * p0.getX() + t1 * p1.getX() + t21 * p2.getX() + t3 * p3.getX(),
                mt3 * p0.getY() + t1 * p1.getY() + t21 * p2.getY() + t3 * p3.getY(),
                mt3 * p0.getZ() + t1 * p1.getZ() + t21 * p2.getZ() + t3 * p3.getZ());
    }

    @Override
    @NotNull
    public Collection<DoublePair> getIntersectionParameters(@NotNull final Segment segment) {
        // The visitor below fills this list; for quadratic or cubic arguments it throws instead of
        // leaving the list empty.
        final LinkedList<DoublePair> result = new LinkedList<>();
        segment.accept(new SegmentVisitor() {
            @Override
            public void visit(@NotNull final LinearSegment linear) {
                // The linear segment is treated as an infinite line through its end points. Each
                // pair holds (parameter on this curve, parameter on the line), and only pairs
                // whose line parameter is valid, meaning on the linear segment itself, are kept.
                final IPoint2D p0 = linear.getStartPoint();
                final IPoint2D p1 = linear.getEndPoint();
                result.addAll(
                        Types.filter(
                                getIntersectionParametersWithInfiniteLine(p0.getX(), p0.getY(), p1.getX(), p1.getY()),
                                param -> AbstractBasicSegment.isValidParameter(param.second)
                                )
                );
            }

            @Override
            public void visit(@NotNull final QuadraticSegment quadratic) {
                // Callers must expect this exception whenever the other segment is quadratic.
                throw new RuntimeException("Intersecting quadratic and cubic segments is not implemented!");
            }

            @Override
            public void visit(@NotNull final CubicSegment cubic) {
                throw new RuntimeException("Intersecting two cubic segments is not implemented!");
            }
        });
        return result;
    }

    @Override
    @NotNull
    public Collection<DoublePair> getIntersectionParametersWithInfiniteLine(final double cx, final double cy, final double dx, final double dy) {
        // check if enclosing circle is intersected by the line
        final Bounds2D bounds = getExactBounds();
        // An invalid bounds object means there is no extent to test against, so nothing can
        // intersect.
        if (!bounds.isValid()) {
            // no bounds? -> no intersections
            return Collections.emptyList();
        }
        // (ldx, ldy) is the line direction from (cx, cy) to (dx, dy).
        final double ldx = dx - cx;
        final double ldy = dy - cy;
        // scale the direction so that projections onto it yield line parameters
        final Vector2D tmpVector = new Vector2D(ldx, ldy);
        // After dividing by the squared length, a dot product with this vector gives the line
        // parameter directly. For a line from (0,0) to (2,0), tmpVector is (0.5, 0), so the point
        // (1,0) maps to 0.5.
        tmpVector.scale(1.0 / tmpVector.lengthSquared());

        // Rotating the direction by a quarter turn gives a normal, used both for the circle test
        // and for signed distances.
        final Vector2D normal = new Vector2D(ldy, -ldx);
        final Point2D start = new Point2D(cx, cy);
        final IVector2D centerDelta = start.minus(bounds.getCenter());
        final double dist;
        // For a zero-length direction normalize fails, and the fallback measures the distance from
        // the circle centre to the start point instead.
        if (!normal.normalize()) {
            // degenerate line: use the distance to its start point
            dist = centerDelta.length();
        } else {
            dist = Math.abs(centerDelta.mult(normal));
        }
        // Quick rejection: if the line misses the circle around the bounds, no curve point can lie
        // on it.
        if (dist > bounds.getRadius()) {
            return Collections.emptyList();
        }

        // nd is the line's offset along the unit normal, so normal·P - nd is the signed distance
        // of point P from the line.
        final double nd = normal.mult(start.asVector2D());
        // The TreeSet removes duplicate roots, such as the same t found twice, and keeps the
        // parameters in ascending order for the result.
        final Set<Double> pards = new TreeSet<>();

        // coefficients of the cubic polynomial in t giving the signed distance of the curve point from the line
        final double ad = normal.mult(this.v3.minus(this.v2.mult(3.0)).plus(this.v1.mult(3.0)).minus(this.v0));
        final double bd = normal.mult(this.v2.minus(this.v1.mult(2.0)).plus(this.v0).mult(3.0));
        final double cd = normal.mult(this.v1.minus(this.v0).mult(3.0));
        final double dd = normal.mult(this.v0) - nd;

        // An exact zero cubic coefficient falls back to lower-degree solving, because the cubic
        // solver needs a nonzero leading term.
        if (ad == 0.0) {
            // no cubic factor?
            if (bd != 0.0) {
                // Dividing by bd normalises to t^2 + p*t + q with p = halfB and q = dd/bd. The
                // roots are -p/2 ± sqrt(p^2/4 - q), and D is the term under the root.
                final double halfB = cd / bd;
                final double D = 0.25 * halfB*halfB - dd / bd;
                if (D >= 0) {
                    // A positive D gives two distinct roots, each kept only if it is a valid
                    // parameter.
                    if (D > 0.0) {
                        final double sqD = Math.sqrt(D);
                        for (final double pard : new double[] {-0.5 * halfB - sqD, -0.5 * halfB + sqD}) {
                            if (isValidParameter(pard)) {
                                pards.add(pard);
                            }
                        }
                    } else {
                        // == 0
                        final double pard = -0.5 * halfB;
                        // With D exactly zero, the line touches the curve at a single double root.
                        if (isValidParameter(pard)) {
                            pards.add(pard);
                        }
                    }
                }
            } else if (cd != 0.0) {
                // also no quadratic factor -> linear
                final double pard = -dd / cd;
                if (isValidParameter(pard)) {
                    pards.add(pard);
                }
            }
        } else {
            // Roots returned by the cubic solver are kept only if they are valid curve parameters.
            for (final double pard : MathUtil.solveCubic(ad, bd, cd, dd)) {
                if (isValidParameter(pard)) {
                    pards.add(pard);
                }
            }
        }
        if (pards.isEmpty()) {
            return Collections.emptyList();
        }
        // Each pair is (curve parameter, line parameter). The second value is the evaluated curve
        // point projected onto the scaled direction, so 0 is the line start and 1 is (dx, dy).
        return Types.map(pards, pard -> new DoublePair(pard, getPoint(pard).minus(start).mult(tmpVector)));
    }

    public static void addExactBounds(@NotNull final BoundingBox2D box,
                                      @NotNull final IPoint2D p0,
                                      @NotNull final IPoint2D p1,
                                      @NotNull final IPoint2D p2,
                                      @NotNull final IPoint2D p3) {
        // The end points are always extreme candidates; the inner bounds only add interior
        // extrema.
        box.add(p0);
        box.add(p3);
        addInnerBounds(box, p0, p1, p2, p3);
    }

    @SuppressWarnings("unused")
    public static void addExactBounds(@NotNull final BoundingBox3D box,
                                      @NotNull final Transformation3D trafo,
                                      @NotNull final IPoint2D p0,
                                      @NotNull final IPoint2D p1,
                                      @NotNull final IPoint2D p2,
                                      @NotNull final IPoint2D p3) {
        // Each control point is mapped through the 3D transformation before the exact 3D bounds
        // are computed. Transforming control points is enough for the affine maps a Bézier curve
        // is invariant under.
        CubicSegment.addExactBounds(box, trafo.mult(p0), trafo.mult(p1), trafo.mult(p2), trafo.mult(p3));
    }

    public static void addExactBounds(@NotNull final BoundingBox2D box,
                                      @NotNull final Transformation2D trafo,
                                      @NotNull final IPoint2D p0,
                                      @NotNull final IPoint2D p1,
                                      @NotNull final IPoint2D p2,
                                      @NotNull final IPoint2D p3) {
        // Transforms the control points first, then computes exact 2D bounds of the resulting
        // curve.
        CubicSegment.addExactBounds(box, trafo.mult(p0), trafo.mult(p1), trafo.mult(p2), trafo.mult(p3));
    }

    public static void addExactBounds(@NotNull final BoundingBox3D box,
                                      @NotNull final IPoint3D p0,
                                      @NotNull final IPoint3D p1,
                                      @NotNull final IPoint3D p2,
                                      @NotNull final IPoint3D p3) {
        // Same pattern as the 2D version: end points first, then interior extrema for x, y and z.
        box.add(p0);
        box.add(p3);
        addInnerBounds(box, p0, p1, p2, p3);
    }

    /**
     * Adds all bounds (minima and maxima) of a cubic Bézier segment to the bounding box.
     *
     * @param box bounding box
     * @param p0  start point
     * @param p1  1st control point
     * @param p2  2nd control point
     * @param p3  end point
     */
    public static void addInnerBounds(@NotNull final BoundingBox3D box,
                                      @NotNull final IPoint3D p0,
                                      @NotNull final IPoint3D p1,
                                      @NotNull final IPoint3D p2,
                                      @NotNull final IPoint3D p3) {
        for (final Coordinate coord : Coordinate.COORDS_3D) {
            // Each coordinate axis contributes its own extremum parameters. The consumer adds the
            // full curve point at that t, so all coordinates of that point enter the box.
            addInnerBounds(coord, p0, p1, p2, p3, t -> box.add(getPoint(t, p0, p1, p2, p3)));
        }
    }

    /**
     * Adds all bounds (minima and maxima) of a cubic Bézier segment to the bounding box.
     *
     * @param box bounding box
     * @param p0  start point
     * @param p1  1st control point
     * @param p2  2nd control point
     * @param p3  end point
     */
    public static void addInnerBounds(@NotNull final BoundingBox2D box,
                                      @NotNull final IPoint2D p0,
                                      @NotNull final IPoint2D p1,
                                      @NotNull final IPoint2D p2,
                                      @NotNull final IPoint2D p3) {
        for (final Coordinate coord : Coordinate.COORDS_2D) {
            // The 2D counterpart loops over x and y only.
            addInnerBounds(coord, p0, p1, p2, p3, t -> box.add(getPoint(t, p0, p1, p2, p3)));
        }
    }

    /**
     * Finds the parameters in (0,1) where the derivative of one coordinate is zero and passes each
     * of them to addPoint. With coordinate values 0, 1, 1, 0, a = 0 and b = -2, so t = -c/b = 0.5,
     * where the coordinate reaches its maximum of 0.75.
     */
    private static <P extends Coordinates> void addInnerBounds(@NotNull final Coordinate coord,
                                                               @NotNull final P p0,
                                                               @NotNull final P p1,
                                                               @NotNull final P p2,
                                                               @NotNull final P p3,
                                                               @NotNull final Consumer<Double> addPoint) {
        // coefficients of the derivative divided by 3:
        // coordinate'_{coord}(t) / 3 = a * t*t + b * t + c
        final double a = p3.get(coord) - 3.0 * p2.get(coord) + 3.0 * p1.get(coord) - p0.get(coord);
        // The derivative is 3 times a*t^2 + b*t + c. Only the roots matter, so the common factor 3
        // is dropped.
        final double b = 2.0 * (p2.get(coord) - 2.0 * p1.get(coord) + p0.get(coord));
        final double c = p1.get(coord) - p0.get(coord);
        // An exact zero a makes the derivative linear. If b is zero too, the coordinate is
        // monotonic or constant and has no interior extremum.
        if (a == 0.0) {
            // no quadratic factor -> linear derivative
            if (b != 0.0) {
                final double t = -c / b;
                // The bounds are strict because t = 0 and t = 1 are the end points, which the
                // caller adds separately.
                if (t > 0.0 && t < 1.0) {
                    // inner bound
                    addPoint.accept(t);
                }
            }
        } else {
            // for pq-method, ensure a == 1.0:
            final double b_a = b / a;
            final double c_a = c / a;

            // term under the sqrt:
            final double D = 0.25 * b_a*b_a - c_a;
            // Only a positive D is handled. At D = 0 the double root is a point where the
            // derivative does not change sign, so it is not an extremum.
            if (D >= 0 && D > 0.0) {
                final double sqrtD = Math.sqrt(D);
                final double mhb = -0.5 * b_a;
                // The two roots of the normalised quadratic are -b_a/2 ± sqrt(D).
                for (final double t : new double[] { mhb + sqrtD, mhb - sqrtD }) {
                    // only solutions strictly inside the segment are inner extrema
                    if (t > 0.0 && t < 1.0) {
                        addPoint.accept(t);
                    }
                }
            }
        }
    }

    @Override
    public void addExactBounds(@NotNull final BoundingBox2D box) {
        // Instance form: delegates with the stored points, so end points and interior extrema are
        // both added.
        addExactBounds(box, this.p0, this.p1, this.p2, this.p3);
    }

    @Override
    public void addExactBounds(@NotNull final BoundingBox2D box, @NotNull final Transformation2D transformation) {
        addExactBounds(box, transformation, this.p0, this.p1, this.p2, this.p3);
    }

    @Override
    public void addExactBounds(@NotNull final BoundingBox3D box, @NotNull final Transformation3D transformation) {
        addExactBounds(box, transformation, this.p0, this.p1, this.p2, this.p3);
    }

    @Override
    public int fillCoords(@NotNull final double[] coords) {
        int index = 0;
        coords[index++] = this.p1.getX();
        coords[index++] = this.p1.getY();
        coords[index++] = this.p2.getX();
        coords[index++] = this.p2.getY();
        coords[index++] = this.p3.getX();
        coords[index  ] = this.p3.getY();
        return 6;
    }

    @Override
    @NotNull
    public PathIterator getPathIterator() {
        // A fresh iterator starts at index 0 and yields exactly two steps: a MOVETO to p0, then a
        // CUBICTO through p1, p2 and p3.
        return new PathIterator() {
            // index 0: start point
            // index 1: other three points (complete cubic segment)
            private int index;

            @Override
            public int getWindingRule() {
                // With a single open curve and no closing segment, the choice of winding rule has
                // no visible effect here.
                return WIND_EVEN_ODD;
            }

            @Override
            public boolean isDone() {
                return this.index >= 2;
            }

            @Override
            public void next() {
                ++this.index;
            }

            @Override
            public int currentSegment(final float[] coords) {
                switch (this.index) {
                    case 0:
                        // The float variant narrows each coordinate by casting to float.
                        coords[0] = (float) CubicSegment.this.p0.getX();
                        coords[1] = (float) CubicSegment.this.p0.getY();
                        return SEG_MOVETO;
                    case 1:
                        coords[0] = (float) CubicSegment.this.p1.getX();
                        coords[1] = (float) CubicSegment.this.p1.getY();
                        coords[2] = (float) CubicSegment.this.p2.getX();
                        coords[3] = (float) CubicSegment.this.p2.getY();
                        coords[4] = (float) CubicSegment.this.p3.getX();
                        coords[5] = (float) CubicSegment.this.p3.getY();
                        return SEG_CUBICTO;
                    default:
                        // Calling currentSegment after isDone() returns true throws here.
                        throw new NoSuchElementException("Segment iterator out of bounds");
                }
            }

            @Override
            public int currentSegment(final double[] coords) {
                switch (this.index) {
                    case 0:
                        coords[0] = CubicSegment.this.p0.getX();
                        coords[1] = CubicSegment.this.p0.getY();
                        return SEG_MOVETO;
                    case 1:
                        // Reuses fillCoords, so the double variant gets the same six-value layout
                        // as fillCoords.
                        CubicSegment.this.fillCoords(coords);
                        return SEG_CUBICTO;
                    default:
                        throw new NoSuchElementException("Segment iterator out of bounds");
                }
            }
        };
    }

    @NotNull
    @Override
    public Segment withStart(@NotNull final IPoint2D newStart) {
        // Returns the same instance when the start is unchanged under TrafoUtil.equals; otherwise
        // builds a copy with only p0 replaced.
        return TrafoUtil.equals(newStart, this.p0) ? this : new CubicSegment(newStart, this.p1, this.p2, this.p3);
    }

    @NotNull
    @Override
    public Segment transformed(@NotNull final Transformation2D transformation) {
        // An identity transformation returns this instance; otherwise all four points are mapped.
        return transformation.isIdentity() ? this : new CubicSegment(
                transformation.mult(this.p0),
                transformation.mult(this.p1),
                transformation.mult(this.p2),
                transformation.mult(this.p3)
        );
    }

    @Override
    @NotNull
    public Pair<? extends Segment> split(final double parameter) {
        // De Casteljau subdivision: repeated linear interpolation at the parameter. With x values
        // 0, 3, 3, 0 at 0.5, the first level gives 1.5, 3, 1.5, the second gives 2.25, 2.25, and
        // the final point is 2.25, matching getPoint(0.5).
        final IPoint2D p01   = Segment.getParametricLinePoint(this.p0, this.p1, parameter);
        final IPoint2D p12   = Segment.getParametricLinePoint(this.p1, this.p2, parameter);
        final IPoint2D p23   = Segment.getParametricLinePoint(this.p2, this.p3, parameter);
        final IPoint2D p012  = Segment.getParametricLinePoint(p01, p12, parameter);
        final IPoint2D p123  = Segment.getParametricLinePoint(p12, p23, parameter);
        final IPoint2D p0123 = Segment.getParametricLinePoint(p012, p123, parameter);
        // Both halves share p0123: the first half ends there and the second half starts there.
        return Pair.createPair(
                new CubicSegment(this.p0, p01, p012, p0123),
                new CubicSegment(p0123, p123, p23, this.p3)
        );
    }

    @Nullable
    @Override
    public Segment simplify() {
        // Any coincident adjacent pair drops to a quadratic built from the remaining three points.
        // That quadratic is simplified further, and its result is returned directly.
        if (TrafoUtil.equals(this.p0, this.p1)) {
            // quadratic segment
            return new QuadraticSegment(this.p0, this.p2, this.p3).simplify();
        }
        if (TrafoUtil.equals(this.p1, this.p2)) {
            // quadratic segment
            return new QuadraticSegment(this.p0, this.p1, this.p3).simplify();
        }
        if (TrafoUtil.equals(this.p2, this.p3)) {
            // quadratic segment
            return new QuadraticSegment(this.p0, this.p1, this.p2).simplify();
        }
        // These are the edge vectors of the control polygon p0→p1→p2→p3.
        final IVector2D v0 = this.p1.minus(this.p0);
        final IVector2D v1 = this.p2.minus(this.p1);
        final IVector2D v2 = this.p3.minus(this.p2);

        // Zero cross products mean consecutive edges are parallel, so all control points lie on
        // one line, and the segment is replaced by a line from p0 to p3. The test uses exact
        // equality with 0.0, so nearly collinear points keep the cubic form.
        if (v0.cross(v1) == 0.0 && v1.cross(v2) == 0.0) {
            // all are parallel -> this is a linear segment here
            return new LinearSegment(this.p0, this.p3).simplify();
        } else {
            return this;
        }
    }

    @Override
    public String toString() {
        // Locale.US keeps the formatting independent of the default locale.
        return String.format(Locale.US, "CubicSegment(%s -> %s -> %s -> %s)", p0, p1, p2, p3);
    }
}
