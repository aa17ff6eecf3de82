package de.torrino.geom;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;

/**
 * This class describes a segment of a Bezier curve. A segment is the curve between
 * two neighboring control points with start and end parameter 0 and 1.
 *
 * @deprecated
 */
@Deprecated
public class BezierCurveSegment
{
    @NotNull
    private final HomCoords3D points[];


    public BezierCurveSegment(@NotNull HomCoords3D ... points)
    {
        assert points != null;
        // The array is deep-copied so that later changes to the caller's points do not reach this
        // segment.
        this.points = SplineCurve.deepCopy(points);
        assert this.points != null;
    }

    public BezierCurveSegment(@NotNull IPoint3D ... points)
    {
        // Each IPoint3D is wrapped into a new HomCoords3D, so the segment never shares point
        // objects with the caller.
        this.points = new HomCoords3D[points.length];
        for (int i = 0; i < points.length; i++)
        {
            this.points[i] = new HomCoords3D(points[i]);
        }
    }

    /**
     * @return the degree of the Bezier function described by this curve segment.
     */
    public int getDegree()
    {
        // The degree is one less than the number of control points, e.g. 4 points give a cubic
        // (degree 3).
        return points.length - 1;
    }

    /**
     * @return a deep copy of the control points defining this Bezier curve spline.
     */
    @NotNull
    public HomCoords3D[] getControlPoints()
    {
        // A deep copy is returned so callers cannot move the internal control points.
        HomCoords3D[] copy = SplineCurve.deepCopy(points);
        assert copy != null;
        return copy;
    }

    /**
     * Applies a transformation to all points of this curve.
     *
     * @param trafo The transformation that remodels the points' positions.
     */
    public void transformBy(@NotNull Transformation3D trafo)
    {
        for (int i = points.length-1; i >= 0; i--)
        {
            // The points are transformed in place. Each point is handled on its own, so the loop
            // order makes no difference.
            trafo.transform(points[i]);
        }
    }

    /**
     * @param t from parameter space.
     * @return the point on the curve at the position of parameter t.
     */
    @NotNull
    public HomCoords3D getParametricPoint(double t)
    {
        // Only parameters in [0,1] are accepted; anything outside throws before any point is
        // accessed.
        if (t < 0.0 || t > 1.0) throw new IllegalArgumentException("Invalid t outside of range [0,1]!");
        // The end parameters return a copy of the first or last control point, with no
        // interpolation.
        if (t == 0.0) return copyOf(points[0]);
        if (t == 1.0) return copyOf(points[points.length - 1]);
        // A single control point is a constant curve of degree 0.
        if (points.length == 1) return copyOf(points[0]);

        // interpolate repeatedly between neighboring points until only one is left
        HomCoords3D[] reduced = points;
        // Each reduction leaves one point fewer, so n points need n-1 rounds. For example, 3
        // points at t=0.5 become 2 midpoints, then 1 point.
        while (reduced.length > 1)
        {
            reduced = reduce(reduced, t);
        }
        return reduced[0];
    }

    @NotNull
    private static HomCoords3D copyOf(@NotNull HomCoords3D p)
    {
        return new HomCoords3D(p.getX(), p.getY(), p.getZ(), p.getW());
    }

    @NotNull
    private static HomCoords3D[] reduce(@NotNull HomCoords3D[] coords, double t)
    {
        HomCoords3D[] reduced = new HomCoords3D[coords.length - 1];
        for (int i = 0; i < reduced.length; i++)
        {
            reduced[i] = getParametricLinePoint(coords[i], coords[i + 1], t);
        }
        return reduced;
    }

    @NotNull
    private static HomCoords3D getParametricLinePoint(@NotNull HomCoords3D a, @NotNull HomCoords3D b, double t)
    {
        // All four homogeneous components, w included, are blended linearly, so the weights are
        // interpolated along with x, y and z.
        double tc = 1 - t;
        return new HomCoords3D(
                tc * a.getX() + t * b.getX(),
                tc * a.getY() + t * b.getY(),
                tc * a.getZ() + t * b.getZ(),
                tc * a.getW() + t * b.getW()
        );
    }


    /**
     * Constructs the spline curve with the same underlying Bezier function
     * as this segment.
     *
     * @return a new curve spline with same function described by this segment.
     */
    @NotNull
    public SplineCurve toSplineCurve()
    {
        final int degree = getDegree();

        // The knot vector is degree+1 zeros followed by degree+1 ones, e.g. degree 2 gives
        // [0,0,0,1,1,1]. This clamped vector makes the spline equal to the Bezier curve.
        final double[] knots = new double[2 * (degree + 1)];
        for (int i = 0; i < 2; i++)
        {
            for (int j = 0; j <= degree; j++)
            {
                knots[i * (degree + 1) + j] = i;
            }
        }

        return new SplineCurve(degree, knots, points);
    }
}
