/*
 * Represents a quadratic Bezier curve by three stored points and evaluates it with the Bernstein
 * weights (1-t)^2, 2t(1-t) and t^2. Line intersections turn the curve's signed distance from the
 * line into a quadratic in t and solve it in closed form. Exact bounds come from the zero of each
 * coordinate's derivative. split, simplify, withStart and transformed build new segments rather
 * than changing this one, and the path iterator yields a move to the start followed by one
 * quadratic step.
 */
package de.torrino.geom.curve;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.DoublePair;
import de.torrino.generics.Indexable;
import de.torrino.generics.Pair;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;

import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * A quadratic Bezier segment with start point {@code p0}, control point {@code p1} and end point {@code p2}.
 */
public class QuadraticSegment extends AbstractBasicSegment
{
    @NotNull
    private final IPoint2D p0;
    @NotNull
    private final IPoint2D p1;
    @NotNull
    private final IPoint2D p2;

    /**
     * Keeps the getCopy() results of the arguments, not the arguments themselves.
     */
    public QuadraticSegment(@NotNull final IPoint2D p0, @NotNull final IPoint2D p1, @NotNull final IPoint2D p2)
    {
        this.p0 = p0.getCopy();
        this.p1 = p1.getCopy();
        this.p2 = p2.getCopy();
    }

    /**
     * @param p0 start point
     * @param coords control point and end point, as in {@link PathIterator#SEG_QUADTO}
     */
    public QuadraticSegment(@NotNull final IPoint2D p0, final double... coords)
    {
        // Only the first four values are read, so extra values are ignored; {1, 2, 2, 0} gives
        // control point (1, 2) and end point (2, 0).
        if (coords.length < 4)
            throw new IllegalArgumentException(String.format("Need at least 4 additional coordinates, but got %d!", coords.length));
        this.p0 = p0.getCopy();
        this.p1 = new ImmutablePoint2D(coords[0], coords[1]);
        this.p2 = new ImmutablePoint2D(coords[2], coords[3]);
    }

    @Override
    @NotNull
    public Type getType()
    {
        return Type.Quadratic;
    }

    @Override
    public void accept(@NotNull final SegmentVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public boolean isSane()
    {
        return p0.isSane() && p1.isSane() && p2.isSane();
    }

    @Override
    @NotNull
    public IPoint2D getStartPoint()
    {
        return p0;
    }

    @Override
    @NotNull
    public IPoint2D getEndPoint()
    {
        return p2;
    }

    @NotNull
    public IPoint2D getP0()
    {
        return p0;
    }

    @NotNull
    public IPoint2D getP1()
    {
        return p1;
    }

    @NotNull
    public IPoint2D getP2()
    {
        return p2;
    }

    @NotNull
    @Override
    public IPoint2D getPoint(final double t)
    {
        // isValidParameter decides what is accepted; the message gives the range as 0 to 1, so
        // points beyond the ends are refused.
        if (!isValidParameter(t))
        {
            throw new IllegalArgumentException(String.format("t has to be between 0 and 1, but is %f!", t));
        }
        // The weights sum to 1; at t = 0.5 they are 0.25, 0.5 and 0.25, so p0 = (0, 0), p1 = (1,
        // 2), p2 = (2, 0) give (1, 1), half the control point's height.
        final double mt = 1.0 - t;
        final double b0 = mt * mt;
        final double b1 = 2.0 * mt * t;
        final double b2 = t * t;
        return new ImmutablePoint2D(b0 * p0.getX() + b1 * p1.getX() + b2 * p2.getX(),
                                    b0 * p0.getY() + b1 * p1.getY() + b2 * p2.getY());
    }

    @NotNull
    @Override
    public Indexable<IPoint2D> getControlPoints()
    {
        return Indexable.viewArray(p0, p1, p2);
    }

    @Override
    @NotNull
    public Collection<DoublePair> getIntersectionParameters(@NotNull final Segment segment)
    {
        // Each pair holds the parameter on this curve first and the parameter on the other segment
        // second.
        final List<DoublePair> result = new ArrayList<>();
        segment.accept(new SegmentVisitor()
        {
            @Override
            public void visit(@NotNull final LinearSegment linear)
            {
                final IPoint2D s = linear.getStartPoint();
                final IPoint2D e = linear.getEndPoint();
                // Hits come back already restricted to this curve's range, so only the line
                // parameter needs the extra check.
                for (DoublePair p : getIntersectionParametersWithInfiniteLine(s.getX(), s.getY(), e.getX(), e.getY()))
                {
                    // only hits between the end points of the linear segment
                    if (isValidParameter(p.second))
                    {
                        result.add(p);
                    }
                }
            }

            @Override
            public void visit(@NotNull final QuadraticSegment quadratic)
            {
                throw new RuntimeException("Intersecting two quadratic segments is not implemented!");
            }

            @Override
            public void visit(@NotNull final CubicSegment cubic)
            {
                throw new RuntimeException("Intersecting quadratic and cubic segments is not implemented!");
            }
        });
        return result;
    }

    @Override
    @NotNull
    public Collection<DoublePair> getIntersectionParametersWithInfiniteLine(final double x1, final double y1, final double x2, final double y2)
    {
        final List<DoublePair> result = new ArrayList<>();
        final double ldx = x2 - x1;
        final double ldy = y2 - y1;
        final double lenSquared = ldx * ldx + ldy * ldy;
        // A zero-length line has no direction to measure distance against, so the result stays
        // empty.
        if (lenSquared == 0.0)
        {
            return result;
        }
        // signed distance (times line length) of the curve point from the line: a t^2 + b t + c
        final double d0 = ldx * (p0.getY() - y1) - ldy * (p0.getX() - x1);
        final double d1 = ldx * (p1.getY() - y1) - ldy * (p1.getX() - x1);
        final double d2 = ldx * (p2.getY() - y1) - ldy * (p2.getX() - x1);
        // Expanding d0(1-t)^2 + 2 d1 t(1-t) + d2 t^2 gives these coefficients; the line (0, 1) to
        // (1, 1) and the curve (0, 0), (1, 2), (2, 0) give d = -1, 1, -1, so a = -4, b = 4, c =
        // -1.
        final double a = d0 - 2.0 * d1 + d2;
        final double b = 2.0 * (d1 - d0);
        final double c = d0;
        final double[] roots;
        // With a = 0 the distance is linear in t; if b is also 0 it is constant, and no root is
        // reported even when the curve lies on the line.
        if (a == 0.0)
        {
            roots = b == 0.0 ? new double[0] : new double[] { -c / b };
        }
        else
        {
            final double disc = b * b - 4.0 * a * c;
            if (disc < 0.0)
            {
                roots = new double[0];
            }
            else if (disc == 0.0)
            {
                // A touching line gives one root: in the example disc = 16 - 16 = 0 and t = -4 /
                // -8 = 0.5, the apex (1, 1).
                roots = new double[] { -b / (2.0 * a) };
            }
            else
            {
                final double sq = Math.sqrt(disc);
                roots = new double[] { (-b - sq) / (2.0 * a), (-b + sq) / (2.0 * a) };
            }
        }
        for (double t : roots)
        {
            // Curve parameters out of range are dropped, but the line parameter is not limited,
            // since the line is infinite; in the example (1, 1) gives (1 * 1 + 0 * 0) / 1 = 1. The
            // final sort orders by t, because a negative a lists the two roots in descending
            // order.
            if (isValidParameter(t))
            {
                final IPoint2D p = getPoint(t);
                // second value: parameter along the line, 0 at (x1, y1) and 1 at (x2, y2)
                result.add(new DoublePair(t, ((p.getX() - x1) * ldx + (p.getY() - y1) * ldy) / lenSquared));
            }
        }
        result.sort((r1, r2) -> Double.compare(r1.first, r2.first));
        return result;
    }

    /**
     * Adds the exact bounds of a quadratic curve.
     * @param box the box to enlarge
     * @param p0 start point
     * @param p1 control point
     * @param p2 end point
     */
    public static void addExactBounds(@NotNull final BoundingBox2D box,
                                      @NotNull final IPoint2D p0,
                                      @NotNull final IPoint2D p1,
                                      @NotNull final IPoint2D p2)
    {
        // The end points always belong to the curve; extrema strictly between them are added
        // below, so the box can be smaller than the control polygon.
        box.add(p0);
        box.add(p2);
        // the derivative of each coordinate is zero at t = (p0 - p1) / (p0 - 2 p1 + p2)
        for (int axis = 0; axis < 2; ++axis)
        {
            final double c0 = axis == 0 ? p0.getX() : p0.getY();
            final double c1 = axis == 0 ? p1.getX() : p1.getY();
            final double c2 = axis == 0 ? p2.getX() : p2.getY();
            final double denominator = c0 - 2.0 * c1 + c2;
            // A zero denominator makes the derivative constant in t, so that axis has no interior
            // extremum.
            if (denominator != 0.0)
            {
                // For y values 0, 2, 0 this gives t = (0 - 2) / -4 = 0.5 and adds (1, 1), so the
                // box reaches y = 1, not the control point's 2; t of 0 or 1 would only repeat an
                // end point.
                final double t = (c0 - c1) / denominator;
                if (t > 0.0 && t < 1.0)
                {
                    final double s = 1.0 - t;
                    box.add(s * s * p0.getX() + 2 * s * t * p1.getX() + t * t * p2.getX(),
                            s * s * p0.getY() + 2 * s * t * p1.getY() + t * t * p2.getY());
                }
            }
        }
    }

    @Override
    public void addExactBounds(@NotNull final BoundingBox2D box)
    {
        addExactBounds(box, p0, p1, p2);
    }

    @Override
    public void addExactBounds(@NotNull final BoundingBox2D box, @NotNull final Transformation2D transformation)
    {
        // affine transformations keep the curve a quadratic Bezier curve of the transformed points
        addExactBounds(box, transformation.mult(p0), transformation.mult(p1), transformation.mult(p2));
    }

    /**
     * Degree elevation: with getParametricLinePoint(a, b, 2/3) taken as the point two thirds of
     * the way from a to b, the cubic through p0, those points from p0 and from p2, and p2 traces
     * the same curve.
     */
    @Override
    public void addExactBounds(@NotNull final BoundingBox3D box, @NotNull final Transformation3D transformation)
    {
        // as a cubic curve, whose 3D bounds are handled there
        CubicSegment.addExactBounds(box, transformation.mult(p0),
                                    transformation.mult(Segment.getParametricLinePoint(p0, p1, 2.0 / 3.0)),
                                    transformation.mult(Segment.getParametricLinePoint(p2, p1, 2.0 / 3.0)),
                                    transformation.mult(p2));
    }

    /**
     * Writes control point then end point, the SEG_QUADTO layout, and returns the count written;
     * the start point is not included and coords needs room for four values.
     */
    @Override
    public int fillCoords(@NotNull final double[] coords)
    {
        coords[0] = p1.getX();
        coords[1] = p1.getY();
        coords[2] = p2.getX();
        coords[3] = p2.getY();
        return 4;
    }

    @Override
    @NotNull
    public PathIterator getPathIterator()
    {
        return new PathIterator()
        {
            private int index;

            @Override
            public int getWindingRule()
            {
                return WIND_EVEN_ODD;
            }

            @Override
            public boolean isDone()
            {
                // Index 0 is the move to the start and index 1 the quadratic step, so iteration
                // ends after two steps.
                return index >= 2;
            }

            @Override
            public void next()
            {
                ++index;
            }

            @Override
            public int currentSegment(final float[] coords)
            {
                // Fills a six-value double buffer, the size PathIterator callers provide, then
                // narrows the first four, enough for the quadratic step.
                final double[] c = new double[6];
                final int type = currentSegment(c);
                for (int i = 0; i < 4; ++i)
                {
                    coords[i] = (float) c[i];
                }
                return type;
            }

            @Override
            public int currentSegment(final double[] coords)
            {
                switch (index)
                {
                    case 0:
                        coords[0] = p0.getX();
                        coords[1] = p0.getY();
                        return SEG_MOVETO;
                    case 1:
                        fillCoords(coords);
                        return SEG_QUADTO;
                    default:
                        throw new NoSuchElementException("Segment iterator out of bounds");
                }
            }
        };
    }

    @NotNull
    @Override
    public Segment withStart(@NotNull final IPoint2D newStart)
    {
        // Returns this same instance when TrafoUtil.equals finds the start unchanged.
        return TrafoUtil.equals(newStart, p0) ? this : new QuadraticSegment(newStart, p1, p2);
    }

    @NotNull
    @Override
    public Segment transformed(@NotNull final Transformation2D transformation)
    {
        return transformation.isIdentity() ? this : new QuadraticSegment(transformation.mult(p0), transformation.mult(p1), transformation.mult(p2));
    }

    @Override
    @NotNull
    public Pair<? extends Segment> split(final double parameter)
    {
        // de Casteljau
        final IPoint2D p01 = Segment.getParametricLinePoint(p0, p1, parameter);
        // For parameter 0.5 and (0, 0), (1, 2), (2, 0): p01 = (0.5, 1), p12 = (1.5, 1) and p012 =
        // (1, 1), the curve point that ends one half and starts the other.
        final IPoint2D p12 = Segment.getParametricLinePoint(p1, p2, parameter);
        final IPoint2D p012 = Segment.getParametricLinePoint(p01, p12, parameter);
        return Pair.createPair(new QuadraticSegment(p0, p01, p012), new QuadraticSegment(p012, p12, p2));
    }

    @Nullable
    @Override
    public Segment simplify()
    {
        // A control point equal to either end keeps the curve on the straight segment p0 to p2, so
        // the linear segment's own simplify decides the result, which may be null.
        if (TrafoUtil.equals(p0, p1) || TrafoUtil.equals(p1, p2))
        {
            return new LinearSegment(p0, p2).simplify();
        }
        // Exact tests, no tolerance: p0 = (0, 0), p1 = (1, 0), p2 = (3, 0) give cross 0 and dot 2,
        // hence a line; with p2 = (-1, 0) the dot is -2 and the curve, which turns back, is kept.
        final IVector2D v0 = p1.minus(p0);
        final IVector2D v1 = p2.minus(p1);
        // collinear control points with the control point between start and end: a straight line
        if (v0.cross(v1) == 0.0 && v0.mult(v1) > 0.0)
        {
            return new LinearSegment(p0, p2).simplify();
        }
        return this;
    }

    @Override
    public String toString()
    {
        return String.format(Locale.US, "QuadraticSegment(%s -> %s -> %s)", p0, p1, p2);
    }
}
