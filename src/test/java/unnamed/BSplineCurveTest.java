/*
 * Checks B-spline curves in two ways. The first is interpolation through fit points, for every
 * arc-length method and for two to five points. The second is splines with uniform, unclamped
 * knots drawn as a Java 2D shape. Each check samples the curve with approximate and measures
 * distances only in the xy plane. Samples are compared either with the fit points or with the
 * flattened outline of the shape.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The spline curves of SPLINE entities and spline-fit polylines, from fit points and from control
 * points.
 */
class BSplineCurveTest {

    /**
     * All fit points lie at z = 0, because distance() ignores z.
     */
    private static final List<Point2> FIT = List.of(new Point3(0, 0, 0), new Point3(1, 2, 0), new Point3(3, 3, 0),
            new Point3(5, 1, 0), new Point3(6, 4, 0));

    /** Distance of a point from the nearest of the curve's sample points. */
    private static double distance(Coords3D p, Vector3[] samples) {
        // Starting from MAX_VALUE means an empty sample array gives MAX_VALUE, which fails the
        // assertion.
        double best = Double.MAX_VALUE;
        for (Vector3 s : samples) {
            best = Math.min(best, Math.hypot(s.x - p.getX(), s.y - p.getY()));
        }
        return best;
    }

    @Test
    void interpolationPassesThroughItsFitPoints() {
        // two and three points have branches of their own, four and more are solved as a system
        for (int n = 2; n <= FIT.size(); n++) {
            for (ArcLengthMethod method : ArcLengthMethod.values()) {
                // subList(0, n) takes the first n fit points, so n = 2 and 3 reach the special
                // branches and 4 and 5 the system solve.
                final BSplineCurve curve = BSplineCurve.interpolate(method, FIT.subList(0, n));
                final Vector3[] samples = curve.approximate(1e-3, 0.002);
                for (Point2 p : FIT.subList(0, n)) {
                    // The 1e-9 tolerance means the samples must contain each fit point almost
                    // exactly, not just pass close to it.
                    assertEquals(0, distance(p, samples), 1e-9, n + " points, " + method + ", " + p);
                }
            }
        }
    }

    @Test
    void unclampedSplinesAreDrawnAlongTheirCurve() {
        // closed spline-fit polylines give uniform knots; toShape clamps them before drawing
        final Point2[] points = { new Point3(0, 0, 0), new Point3(1, 3, 0), new Point3(4, 3, 0), new Point3(5, 0, 0),
                new Point3(7, 1, 0), new Point3(8, 4, 0) };
        for (int degree = 2; degree <= 3; degree++) {
            // The knot count is control points + degree + 1. For 6 points and degree 3 that is 10
            // knots, 0 to 9, with no repeated end knots.
            final double[] knots = new double[points.length + degree + 1];
            for (int i = 0; i < knots.length; i++) {
                knots[i] = i;
            }
            final BSplineCurve curve = new BSplineCurve(degree, knots, points);
            final Vector3[] samples = curve.approximate(1e-4, 0.002);
            final Shape shape = curve.toShape(false, NumericTolerance.absolute(1e-4));

            final List<double[]> outline = new ArrayList<>();
            final double[] coords = new double[6];
            // A flattening path iterator returns only straight segments, so the first two
            // coordinates of each segment are its end point.
            for (PathIterator it = shape.getPathIterator(null, 1e-6); !it.isDone(); it.next()) {
                it.currentSegment(coords);
                outline.add(new double[] { coords[0], coords[1] });
            }
            // The shape must begin at the first sample and end at the last. Here x is checked at
            // the start and y at the end.
            assertEquals(samples[0].x, outline.get(0)[0], 1e-9, "start, degree " + degree);
            assertEquals(samples[samples.length - 1].y, outline.get(outline.size() - 1)[1], 1e-9, "end, degree " + degree);
            // Every sample must lie within 1e-4 of some segment of the outline, each segment
            // running from point i - 1 to point i.
            for (Vector3 s : samples) {
                double best = Double.MAX_VALUE;
                for (int i = 1; i < outline.size(); i++) {
                    best = Math.min(best, Line2D.ptSegDist(outline.get(i - 1)[0], outline.get(i - 1)[1],
                            outline.get(i)[0], outline.get(i)[1], s.x, s.y));
                }
                assertTrue(best < 1e-4, "degree " + degree + ": " + s + " is " + best + " off the shape");
            }
        }
    }
}
