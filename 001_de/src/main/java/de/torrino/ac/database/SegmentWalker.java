/*
 * Walks a straight segment that starts at an EdgePoint and runs along that point's second curve
 * vector. Positions are measured in lengths after transforming that vector with the given
 * AffineTransform3D. A position pos maps to the fraction pos / length of the untransformed vector.
 * The point's start and end widths are interpolated by the same fraction for side points,
 * sub-segments and splits. The start point's second curve must be set before construction and stay
 * set, since the position methods read it again.
 */
package de.torrino.ac.database;

import unnamed.AffineTransform3D;
import unnamed.ModelEvent;
import unnamed.Point32;
import unnamed.Vec3;
import unnamed.Vector2D;
import unnamed.Vector3;

class SegmentWalker {
    private final EdgePoint startPoint;
    /**
     * Used only for the width comparison and getNormalAt; positions come from the start point and
     * its vector.
     */
    final EdgePoint endPoint;

    private final double length;
    private final Vector2D normal;
    private final double scale;

    public SegmentWalker(EdgePoint a, EdgePoint b, AffineTransform3D tr) {
        this.startPoint = a;
        this.endPoint = b;
        Vec3 abStart = a.getSecondCurve();
        assert abStart != null;
        // Length in transformed space; every pos argument is measured in this unit.
        length = tr.transform(abStart).length();
        // The vector turned a quarter turn in the XY plane and scaled to unit length.
        normal = new Vector2D(-abStart.getY(), abStart.getX());
        normal.normalize();
        // Untransformed units per transformed unit: a vector of length 4 that transforms to length
        // 8 gives scale 0.5.
        scale = 1.0 / (length / abStart.length());
    }

    public double getLength() {
        return length;
    }

    public double getScale() {
        return scale;
    }

    public Vector3 pointAt(double pos) {
        // pos 0 gives the start point, and pos equal to length gives the start point plus the
        // whole vector.
        double factor = pos / length;
        Vec3 abStart = startPoint.getSecondCurve();
        assert abStart != null;
        return new Vector3(startPoint.x + factor * abStart.getX(), startPoint.y + factor * abStart.getY(), startPoint.z + factor * abStart.getZ());
    }

    public Vector3[] sidePoints(double pos) {
        double factor = pos / length;
        Vec3 abStart = startPoint.getSecondCurve();
        assert abStart != null;
        final Vector3 pos3 = new Vector3(startPoint.x + factor * abStart.getX(), startPoint.y + factor * abStart.getY(), startPoint.z + factor * abStart.getZ());
        final ModelEvent owner = startPoint.getOwner();
        // The width is interpolated linearly: widths 2 to 4 at half the length give 3, so the side
        // points lie 1.5 to either side.
        final double curveLen = startPoint.getStartWidth() + pos / length * (startPoint.getEndWidth() - startPoint.getStartWidth());
        Point32 side = null;
        if (owner != null) {
            // With an owner, the offset points from the owner's XY position to this point. When it
            // is longer than half the width, it is scaled to half the width and flipped onto the
            // normal's side. Otherwise it is dropped, and the plain normal is used below.
            side = new Point32(pos3.x - owner.getX(), pos3.y - owner.getY(), 0.0);
            final double sideLen = side.length();
            if (sideLen > 0.5 * curveLen) {
                final double scalar = side.x * normal.x + side.y * normal.y;
                if (sideLen == 0.0) {
                    side = new Point32(normal);
                    side.scale(0.5 * curveLen);
                } else if (scalar < 0.0) {
                    side.scale(-0.5 * curveLen / sideLen);
                } else {
                    side.scale(0.5 * curveLen / sideLen);
                }
            } else {
                side = null;
            }
        }

        if (side == null) {
            side = new Point32(normal);
            side.scale(0.5 * curveLen);
        }

        // The first point is pos3 translated by the side offset, and the second is pos3 translated
        // back by it.
        return new Vector3[]{pos3.translated(side), pos3.translatedBack(side)};
    }

    public Vector3[] startSidePoints() {
        return sidePoints(0.0);
    }

    public Vector3[] endSidePoints() {
        return sidePoints(length);
    }

    public EdgePoint subSegment(double upper) {
        // The new point lies at upper, with an interpolated start width and the original end
        // width. It has no curves set, so it needs setSecondCurve before a walker can start from
        // it.
        double factor = upper / length;
        Vec3 abStart = startPoint.getSecondCurve();
        assert abStart != null;
        final Vector3 pointEnd = new Vector3(
                startPoint.x + factor * abStart.getX(),
                startPoint.y + factor * abStart.getY(),
                startPoint.z + factor * abStart.getZ()
        );
        final ModelEvent owner = startPoint.getOwner();
        final double paramEnd = startPoint.getStartWidth() + factor * (startPoint.getEndWidth() - startPoint.getStartWidth());
        return new EdgePoint(pointEnd, paramEnd, startPoint.getEndWidth(), owner);
    }

    public EdgePoint[] split(double lower, double upper) {
        // Example: length 10, widths 2 to 6, lower 2 and upper 5 give widths 2.8 to 4 for the
        // first point and 4 to 6 for the second.
        double start = lower / length, end = upper / length;
        Vec3 abStart = startPoint.getSecondCurve();
        assert abStart != null;
        final Vector3 point0 = new Vector3(
                startPoint.x + start * abStart.getX(),
                startPoint.y + start * abStart.getY(),
                startPoint.z + start * abStart.getZ()
        );
        final Vector3 pointEnd = new Vector3(
                startPoint.x + end * abStart.getX(),
                startPoint.y + end * abStart.getY(),
                startPoint.z + end * abStart.getZ()
        );
        final ModelEvent owner = startPoint.getOwner();
        final double paramDiff = startPoint.getEndWidth() - startPoint.getStartWidth();
        final double param0 = startPoint.getStartWidth() + start * paramDiff;
        final double paramEnd = startPoint.getStartWidth() + end * paramDiff;
        return new EdgePoint[]{
                new EdgePoint(point0, param0, paramEnd, owner),
                new EdgePoint(pointEnd, paramEnd, startPoint.getEndWidth(), owner),
        };
    }

    public boolean hasDifferentEnd() {
        // Exact double comparison, so any tiny difference counts.
        return startPoint.getEndWidth() != endPoint.getStartWidth();
    }

    public Vector2D getNormalAt() {
        // Built again on each call from the end and start points, not from the stored normal
        // field.
        Vector2D normal = new Vector2D(endPoint.differenceTo(startPoint));
        normal.normalize();
        return normal;
    }
}
