/*
 * Walks a PathBuffer's arrays directly, without copying them. typeIndex selects the current
 * segment and coordIndex marks where its coordinates start; next() advances coordIndex by the
 * coordinate count coordsFor gives for that segment's type. Each segment is copied into the
 * caller's array, mapped through the transform if one was given.
 */
package unnamed;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

/** PathBufferIterator iterates over a PathBuffer. */
class PathBufferIterator implements PathIterator {
    private int typeIndex, coordIndex;
    private final AffineTransform transform;
    final PathBuffer path;

    public PathBufferIterator(PathBuffer path, AffineTransform transform) {
        this.path = path;
        this.transform = transform;
    }

    @Override
    public int getWindingRule() {
        return path.getWindingRule().getValue();
    }

    @Override
    public void next() {
        coordIndex += PathBuffer.coordsFor(path.types[typeIndex++]);
    }

    @Override
    public boolean isDone() {
        // Reads the buffer's live typeCount on each call.
        return typeIndex >= path.typeCount;
    }

    @Override
    public int currentSegment(final double[] coords) {
        final byte type = path.types[typeIndex];
        final int count = PathBuffer.coordsFor(type);
        if (transform != null) {
            // Writes count / 2 points; a close segment has a count of 0 and writes nothing.
            transform.transform(this.path.coords, this.coordIndex, coords, 0, count / 2);
        } else {
            System.arraycopy(this.path.coords, this.coordIndex, coords, 0, count);
        }
        return type;
    }

    @Override
    public int currentSegment(final float[] segment) {
        final byte type = path.types[typeIndex];
        final int count = PathBuffer.coordsFor(type);
        if (transform != null) {
            transform.transform(this.path.coords, this.coordIndex, segment, 0, count / 2);
        } else {
            // Each double is narrowed to float one value at a time.
            for (int k = 0; k < count; k++)
                segment[k] = (float) this.path.coords[this.coordIndex + k];
        }
        return type;
    }
}
