/*
 * Emits a PointPath as a SEG_MOVETO for point 0 and a SEG_LINETO for each later point, reading the
 * path's arrays live. A closed path with more than two points gets one extra step, which yields
 * SEG_CLOSE. A one-point path also gets a second step: an open one repeats the point as a lineTo,
 * while a closed one returns SEG_CLOSE.
 */
package unnamed;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

/**
 * Simple iterator.
 * @see PointPath
 **/
class PointPathIterator implements PathIterator {
    final PointPath path;
    final AffineTransform transform;
    private int index;

    PointPathIterator(final PointPath path, final AffineTransform transform) {
        this.path = path;
        this.transform = transform;
        index = 0;
    }

    @Override
    public int getWindingRule() { return path.getWindingRule().getValue(); }

    @Override
    public void next() { index++; }

    @Override
    public boolean isDone() {
        // index == pointCount is allowed one extra step, which currentSegment reports as the
        // close.
        if (path.isClosed() && path.pointCount > 2)
            return index > path.pointCount;

        if (path.pointCount == 1)
            return index > path.pointCount;

        return index >= path.pointCount;
    }

    @Override
    public int currentSegment(final double[] coords) {
        // Reached only on the extra step that isDone allows. No coordinates are written for it.
        if (index == path.pointCount && path.isClosed())
            return SEG_CLOSE;

        if (path.pointCount == 1 && index == 1) {
            // The second step of a one-point path repeats point 0, because points[1] is outside
            // the used prefix.
            coords[0] = path.points[0].getX();
            coords[1] = path.points[0].getY();
        } else {
            coords[0] = path.points[index].getX();
            coords[1] = path.points[index].getY();
        }

        if (transform != null)
            transform.transform(coords, 0, coords, 0, 1);
        return index == 0 ? SEG_MOVETO : SEG_LINETO;
    }

    @Override
    public int currentSegment(final float[] segment) {
        if (index == path.pointCount && path.isClosed())
            return SEG_CLOSE;
        if (path.pointCount == 1 && index == 1) {
            segment[0] = (float) path.points[0].x;
            segment[1] = (float) path.points[0].y;
        } else {
            segment[0] = (float) path.points[index].x;
            segment[1] = (float) path.points[index].y;
        }
        if (transform != null)
            transform.transform(segment, 0, segment, 0, 1);
        return index == 0 ? SEG_MOVETO : SEG_LINETO;
    }
}
