package de.torrino.ac.database;

import unnamed.AffineTransform3D;
import unnamed.AwtPoint2D;
import unnamed.Vector2D;
import unnamed.ModelEvent;
import unnamed.Vector2D;

/**
 * Walks one straight piece from start, measuring positions in transformed units and interpolating
 * the width linearly between the start point's start and end values.
 */
class Stepper {
    private final PathPoint start;
    final PathPoint end;
    private final double length;
    private final Vector2D normal;
    private final double scale;

    public Stepper(PathPoint start, PathPoint end, AffineTransform3D transform) {
        this.start = start;
        this.end = end;
        Vector2D tangent = start.getEndTangent();
        assert tangent != null;
        // Every pos argument below is in these transformed units, ranging from 0 to length.
        length = transform.transform(tangent).length();
        normal = new Vector2D(-tangent.getY(), tangent.getX());
        normal.normalize();
        // Converts transformed length back to untransformed length: a tangent of length 2 mapped
        // to length 6 gives scale 1/3. A zero-length tangent gives a division by zero here.
        scale = 1. / (length / tangent.angle());
    }

    public double getLength() {
        return length;
    }

    public double getScale() {
        return scale;
    }

    /**
     * Gets the point part of the {@code PathPoint}, which is {@code pos} units away
     * from the start point.
     * @param pos the offset from the start point, must be between 0 and length
     * @return the point {@code pos} units away
     */
    public AwtPoint2D pointAt(double pos) {
        // pos equal to length lands on start plus the full tangent.
        double fac = pos / length;
        Vector2D tangent = start.getEndTangent();
        assert tangent != null;
        return new AwtPoint2D(start.x + tangent.getX() * fac, start.y + tangent.getY() * fac);
    }

    /**
     * Generates two points normal to (left of and right of) the {@code PathPoint}, which is
     * {@code pos} units away from the start point.
     * @param pos the offset from the start point, must be between 0 and length
     * @return two points left of and right of the center {@code PathPoint}
     */
    public AwtPoint2D[] normalPoints(double pos) {
        double fac = pos / length;
        // linear
        Vector2D tangent = start.getEndTangent();
        assert tangent != null;
        AwtPoint2D tx = new AwtPoint2D(start.x + tangent.getX() * fac, start.y + tangent.getY() * fac);
        ModelEvent source = start.getSource();
        // Full width at pos; each side gets half, so width 4 puts the two points 2 units off the
        // centre.
        double w = start.getStartWidth() + pos / length * (start.getEndWidth() - start.getStartWidth());

        // interpolate the normal
        Vector2D normalVector;
        // Without a source the offset is perpendicular to the tangent.
        if (source == null) {
            normalVector = new Vector2D(normal);
            normalVector.scale(w * 0.5);
        } else {
            // With a source the offset points along the line from the source to the centre point.
            // It is flipped where needed so it lies on the same side as the normal.
            Vector2D s = new Vector2D(tx.x - source.getX(), tx.y - source.getY());
            double dot = s.x * normal.x + s.y * normal.y;
            double l = s.angle();
            // The centre coincides with the source, so there is no direction; fall back to the
            // plain normal to avoid dividing by zero.
            if (l == 0) {
                normalVector = new Vector2D(normal);
                normalVector.scale(w * 0.5);
            } else if (dot < 0) {
                s.scale(-w * 0.5 / l);
                normalVector = s;
            } else {
                s.scale(w * 0.5 / l);
                normalVector = s;
            }
        }
        // The first point is on the normal's side, the second on the opposite side.
        return new AwtPoint2D[] { tx.translated(normalVector), tx.translatedBack(normalVector) };
    }

    public AwtPoint2D[] startPoints() {
        return normalPoints(0);
    }

    public AwtPoint2D[] endPoints() {
        return normalPoints(length);
    }

    /**
     * Generates a PathPoint coinciding with a {@code Stepper} which was stepped for {@code pos}
     * units from this {@code Stepper}'s start position.
     *
     * @param pos the distance the {@code Stepper} was moved forward
     *
     * @return the {@code PathPoint} corresponding to the new position; it will not be part of the segment list
     */
    public PathPoint segmentAt(double pos) {
        double fac = pos / length;
        Vector2D tangent = start.getEndTangent();
        assert tangent != null;
        // The returned point keeps the original end value, so widths run from the interpolated
        // value to the segment end.
        AwtPoint2D tx = new AwtPoint2D(start.x + tangent.getX() * fac, start.y + tangent.getY() * fac);

        ModelEvent source = start.getSource();
        double width = start.startValue + (pos / length) * (start.endValue - start.startValue);

        return new PathPoint(tx, width, start.getEndWidth(), source);
    }

    /**
     * Generates a PathPoints coinciding with a {@code Stepper} which have been stepped forward
     * between the distances {@code s} and {@code e}
     * from this {@code Stepper}'s start position.
     *
     * @param s the distance the {@code Stepper} was moved forward
     * @param e the distance the {@code Stepper} was moved forward
     *
     * @return the {@code PathPoint} corresponding to the new position; it will not be part of the segment list
     */
    public PathPoint[] split(double s, double e) {
        double start_fac = s / length;
        double end_fac = e / length;
        Vector2D tangent = start.getEndTangent();
        assert tangent != null;
        AwtPoint2D start_tx = new AwtPoint2D(start.x + tangent.getX() * start_fac, start.y + tangent.getY() * start_fac);
        AwtPoint2D end_tx = new AwtPoint2D(start.x + tangent.getX() * end_fac, start.y + tangent.getY() * end_fac);

        ModelEvent source = start.getSource();
        // The first piece ends with end_width, which the second starts with, so the two pieces
        // join without a width jump.
        double w = start.getEndWidth() - start.getStartWidth();
        double start_width = start.getStartWidth() + start_fac * w;
        double end_width = start.getStartWidth() + end_fac * w;

        return new PathPoint[] {
                new PathPoint(start_tx, start_width, end_width, source),
                new PathPoint(end_tx, end_width, start.getEndWidth(), source),
        };
    }

    public boolean isDiscontinuous() {
        // Exact comparison, so values that differ only by rounding also count as a jump.
        return start.getEndWidth() != end.getStartWidth();
    }

    public Vector2D computeNormal() {
        // Normalized direction from end back to start.
        Vector2D average = new Vector2D(end.vectorTo(start));
        average.normalize();
        return average;
    }
}
