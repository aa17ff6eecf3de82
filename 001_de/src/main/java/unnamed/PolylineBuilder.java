package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects lines in camera space (eye at the origin, looking along -z) to find the narrowest view
 * frustum that shows all of them. Parts of lines outside the depth range between the far and the
 * near plane are cut off. Only the end points matter for the fit; once more lines than the limit
 * were added, the points that can never decide the fit are dropped.
 */
public class PolylineBuilder {
    /** Number of halvings of the search interval of an offset. */
    private static final int SEARCH_STEPS = 200;

    private final double zFar;
    private final double zNear;
    private final int maxSegments;
    /** Kept points as {x, y, distance in front of the eye}. */
    private final List<double[]> points = new ArrayList<>();
    private int segments;
    /** Number of lines after which the points are reduced next. */
    private int limit;

    /**
     * Creates an empty builder.
     *
     * @param zFar        depth of the far plane (the smaller, negative value)
     * @param zNear       depth of the near plane (negative, in front of the eye)
     * @param maxSegments number of lines after which the kept points are reduced
     */
    public PolylineBuilder(double zFar, double zNear, int maxSegments) {
        this.zFar = zFar;
        this.zNear = zNear;
        this.maxSegments = maxSegments;
        this.limit = maxSegments;
    }

    /**
     * Adds a line.
     *
     * @param a start point in camera space
     * @param b end point in camera space
     */
    public void addLine(Point2 a, Point2 b) {
        final double dz = b.getZ() - a.getZ();
        double t0 = 0;
        double t1 = 1;
        if (dz == 0) {
            // A line parallel to the planes lies either wholly inside the depth range or wholly
            // outside it.
            if (a.getZ() < zFar || a.getZ() > zNear) {
                return;
            }
        } else {
            // Parameters where the line crosses the two planes, in ascending order.
            final double tFar = (zFar - a.getZ()) / dz;
            final double tNear = (zNear - a.getZ()) / dz;
            // Clamping to [0, 1] keeps both points on the segment. For example, a at z = -1, b at
            // z = -11, near -2 and far -10 give dz = -10, tNear = 0.1 and tFar = 0.9, so t0 = 0.1
            // and t1 = 0.9.
            t0 = Math.max(t0, Math.min(tFar, tNear));
            t1 = Math.min(t1, Math.max(tFar, tNear));
            // The segment lies wholly on one side of the depth range.
            if (t0 > t1) {
                return;
            }
        }
        addPoint(a, b, t0);
        addPoint(a, b, t1);
        // Each kept line adds exactly two points, and the count is compared with the current
        // limit.
        if (++segments > limit) {
            reduce();
        }
    }

    private void addPoint(Point2 a, Point2 b, double t) {
        final double x = a.getX() + t * (b.getX() - a.getX());
        final double y = a.getY() + t * (b.getY() - a.getY());
        final double z = a.getZ() + t * (b.getZ() - a.getZ());
        // Depth is stored negated, so with a negative near plane every kept distance is positive
        // and spread can divide by it.
        points.add(new double[]{x, y, -z});
    }

    /**
     * Returns whether a part of any line lies in the depth range.
     *
     * @return {@code true} if there is a point to fit
     */
    public boolean isSolvable() {
        return !points.isEmpty();
    }

    /**
     * Finds the narrowest symmetric frustum holding every point.
     *
     * @param axis     0 to fit both directions, 1 for the horizontal one only, 2 for the vertical
     *                 one only (the other angle is 0)
     * @param centered {@code true} to keep the model where it is, {@code false} to shift it along
     *                 the camera x and y axes to where the narrowest frustum holds it
     * @return the solution, or {@code null} if there is no point
     */
    public ViewAngleSolution solve(int axis, boolean centered) {
        if (!isSolvable()) {
            return null;
        }
        // A direction that is not fitted gets {0, 0}, so its angle and its offset are both 0.
        final double[] x = axis == 2 ? new double[2] : fit(0, centered);
        final double[] y = axis == 1 ? new double[2] : fit(1, centered);
        // The ratio t is half the width per unit distance, so the full angle is 2 * atan(t). For
        // example, t = 1 gives pi / 2.
        return new ViewAngleSolution(2 * Math.atan(x[0]), 2 * Math.atan(y[0]), x[1], y[1]);
    }

    /**
     * Fits one direction: the smallest t with |v + offset| <= t * distance for all points.
     *
     * @return {t, offset}
     */
    private double[] fit(int coordinate, boolean centered) {
        if (centered) {
            return new double[]{spread(coordinate, 0), 0};
        }
        // The spread is convex in the offset and smallest between the extreme points.
        double lo = Double.POSITIVE_INFINITY;
        double hi = Double.NEGATIVE_INFINITY;
        for (double[] p : points) {
            lo = Math.min(lo, -p[coordinate]);
            hi = Math.max(hi, -p[coordinate]);
        }
        // Ternary search keeps two thirds of the interval per step. It stops early once lo and hi
        // meet, for example when all points share one coordinate.
        for (int i = 0; i < SEARCH_STEPS && hi - lo > 0; i++) {
            final double m1 = lo + (hi - lo) / 3;
            final double m2 = hi - (hi - lo) / 3;
            if (spread(coordinate, m1) <= spread(coordinate, m2)) {
                hi = m2;
            } else {
                lo = m1;
            }
        }
        final double offset = 0.5 * (lo + hi);
        return new double[]{spread(coordinate, offset), offset};
    }

    private double spread(int coordinate, double offset) {
        double max = 0;
        for (double[] p : points) {
            // Starting at 0 keeps the spread from going negative.
            max = Math.max(max, Math.abs(p[coordinate] + offset) / p[2]);
        }
        return max;
    }

    /**
     * Drops the points that can decide neither fit: a point bounds the spread of one direction
     * by the lines offset/d + v/d and -(offset/d + v/d), so only the points on the convex hull of
     * (1/d, v/d) and (-1/d, -v/d) can be extreme.
     */
    private void reduce() {
        final List<double[]> kept = new ArrayList<>();
        for (double[] p : points) {
            if (onHull(p, 0) || onHull(p, 1)) {
                kept.add(p);
            }
        }
        points.clear();
        points.addAll(kept);
        // Counted as lines again; when many points stay, the next reduction waits longer.
        segments = points.size() / 2;
        // For example, with maxSegments 100 and 300 points kept, the next reduction waits until
        // more than 600 lines.
        limit = Math.max(maxSegments, 2 * points.size());
    }

    /**
     * Tests whether a point's dual (1/d, v/d) is a vertex of the upper hull of all duals and
     * their mirror images (-1/d, -v/d): then its line touches the upper envelope of all lines.
     */
    private boolean onHull(double[] p, int coordinate) {
        final double a = 1 / p[2];
        final double b = p[coordinate] / p[2];
        // The line a * o + b is on the envelope if for some offset o it is the highest one; both
        // signs are tested, as the absolute value takes the larger of both.
        return touchesEnvelope(a, b, coordinate) || touchesEnvelope(-a, -b, coordinate);
    }

    private boolean touchesEnvelope(double a, double b, int coordinate) {
        // The envelope of lines is convex; a line touches it exactly when no pair of other
        // lines lies above it everywhere, which is checked by the interval of offsets where it
        // is not below each other line.
        double lo = Double.NEGATIVE_INFINITY;
        double hi = Double.POSITIVE_INFINITY;
        for (double[] q : points) {
            for (int sign = -1; sign <= 1; sign += 2) {
                final double qa = sign / q[2];
                final double qb = sign * q[coordinate] / q[2];
                // For parallel lines, a higher one covers this line at every offset. The point
                // compared with itself gives an equal qb and does not reject itself.
                if (qa == a) {
                    if (qb > b) {
                        return false;
                    }
                } else if (qa > a) {
                    // The other line is higher right of the crossing.
                    hi = Math.min(hi, (b - qb) / (qa - a));
                } else {
                    // The other line is higher left of the crossing.
                    lo = Math.max(lo, (b - qb) / (qa - a));
                }
                // An empty interval means other lines cover this one at every offset.
                if (lo > hi) {
                    return false;
                }
            }
        }
        return true;
    }
}
