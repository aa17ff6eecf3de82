package de.torrino.ac.fonts;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;

import unnamed.ClipUtils;
import unnamed.Path2D;
import unnamed.Transform;
import unnamed.ShapeData;
import unnamed.WindingRule;

/**
 * Base of a glyph.
 */
public abstract class AbstractGlyph implements Glyph {

    /**
     * Converts a code point into a char array with
     * UTF-16 surrogates. For code points below {@code 65536}
     * the result is just a one element array, otherwise the
     * two UTF-16 surrogates are returned. If the given
     * {@code codePoint} parameter is outside the Unicode
     * range (not between {@code 0} and {@code 0x10ffff}) the
     * behavior is undefined.
     *
     * @param codePoint input Unicode code point
     * @return an array of UTF-16 code units
     */
    public static char[] toUtf16Chars(final int codePoint) {
        // Code points from 0x10000 up need a surrogate pair; for 0x1F600, cp is 0xF600, high is
        // 0xD83D and low is 0xDE00.
        if (codePoint >= 0x10000) {
            final int cp = codePoint - 0x10000;
            final char high = (char) ((cp >>> 10) + 0xd800);
            final char low = (char) ((cp & 0x3ff) + 0xdc00);
            return new char[] {high, low};
        } else {
            return new char[] {(char) codePoint};
        }
    }

    /**
     * Transforms a shape by an affine transformation. If the given
     * {@code shape} is {@code null} an empty shape is returned
     * as transformed shape.
     *
     * @param shape     shape to be transformed
     * @param transform transformation to be applied
     * @return the transformed shape
     */
    protected static Shape transformShape(final Shape shape, final AffineTransform transform) {
        if (shape == null) {
            return ClipUtils.EMPTY;
        }
        // The transform is applied by the iterator itself, so the copied coordinates are already
        // transformed.
        final PathIterator srcPi = shape.getPathIterator(transform);
        final int windingRule = srcPi.getWindingRule();
        final Path2D p2d = ClipUtils.newPath(WindingRule.fromValue(windingRule));
        final float[] coords = new float[6];
        Point2D lastMoveTo = null;
        final Point2D lastPoint = new Point2D.Float();
        while (!srcPi.isDone()) {
            final int type = srcPi.currentSegment(coords);
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    // A moveTo is only remembered and emitted lazily, so consecutive moveTos
                    // collapse into one and trailing moveTos produce no empty subpath.
                    if (lastMoveTo == null) {
                        lastMoveTo = new Point2D.Float(coords[0], coords[1]);
                    } else {
                        lastMoveTo.setLocation(coords[0], coords[1]);
                    }
                    break;

                // A pending moveTo is written out only once a drawing segment follows it.
                case PathIterator.SEG_LINETO: {
                    if (lastMoveTo != null) {
                        p2d.moveTo((float) lastMoveTo.getX(), (float) lastMoveTo.getY());
                        lastPoint.setLocation(lastMoveTo);
                        lastMoveTo = null;
                        p2d.lineTo(coords[0], coords[1]);
                        lastPoint.setLocation(coords[0], coords[1]);
                    } else if (lastPoint.getX() != coords[0] || lastPoint.getY() != coords[1]) {
                        p2d.lineTo(coords[0], coords[1]);
                        lastPoint.setLocation(coords[0], coords[1]);
                    }
                    break;
                }

                case PathIterator.SEG_QUADTO: {
                    if (lastMoveTo != null) {
                        p2d.moveTo((float) lastMoveTo.getX(), (float) lastMoveTo.getY());
                        lastMoveTo = null;
                    }
                    // Curves are always written, even when degenerate; only the last point is
                    // tracked for the line check.
                    p2d.quadTo(coords[0], coords[1], coords[2], coords[3]);
                    lastPoint.setLocation(coords[2], coords[3]);
                    break;
                }

                case PathIterator.SEG_CUBICTO: {
                    if (lastMoveTo != null) {
                        p2d.moveTo((float) lastMoveTo.getX(), (float) lastMoveTo.getY());
                        lastMoveTo = null;
                    }
                    p2d.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
                    lastPoint.setLocation(coords[4], coords[5]);
                    break;
                }

                case PathIterator.SEG_CLOSE: {
                    if (lastMoveTo != null) {
                        p2d.moveTo((float) lastMoveTo.getX(), (float) lastMoveTo.getY());
                        lastMoveTo = null;
                    }
                    p2d.closePath();
                    break;
                }
            }
            srcPi.next();
        }
        // The path is finished before it is returned.
        p2d.trimToSize();
        return p2d;
    }

    /**
     * Returns the (x,y) points for each contour of the glyph.
     * Each contour is returned on its own.
     *
     * @param positioned set {@code true} if the outlines should be positioned
     * @return the point coordinates (in the third dimension)
     */
    @Override
    public float[][][] getOutlines(final boolean positioned) {
        final Shape shape = getShape(positioned);
        // Positioned outlines are shifted by the lower-left corner of the bounds; unpositioned
        // ones are not shifted.
        final Transform<ShapeData> bounds = positioned ? getBounds() : null;
        return getContourPoints(shape, bounds);
    }


    /**
     * Extracts the list of contour points of a shape into a three-dimensional
     * array. The shape is divided into curves where each curve is approximated
     * by a line with maximum flatness <code>0.01</code>. Optionally you can specify
     * virtual adjustment (a translation) to be applied to all points of the shape.
     *
     * @param shape   the shape that contains outlines
     * @param offsets optional translation offsets for all points of the shape
     * @return contour points of the shape
     * @see PathIterator#currentSegment(float[])
     */
    protected static float[][][] getContourPoints(final Shape shape, final Transform<ShapeData> offsets) {
        // Count the number of points of each contour in the outline
        final List outlineSize = new LinkedList();
        {
            final float[] to = new float[2];
            // First pass: flattened with tolerance 0.01, only to size each contour's point array
            // before filling it.
            PathIterator pi = shape.getPathIterator(null, 0.01);
            int count = 0;
            while (!pi.isDone()) {
                final int type = pi.currentSegment(to);
                if (type == PathIterator.SEG_MOVETO) {
                    if (count > 0) {
                        // Each size adds one slot for the moveTo point; a contour with 3 segments
                        // needs 4 points.
                        outlineSize.add(count + 1);
                        count = 0;
                    }
                } else {
                    count++;
                }
                pi.next();
            }
            // The last contour has no following moveTo, so it is stored after the loop.
            if (count > 0) {
                outlineSize.add(count + 1);
            }
        }

        final float[][][] outlines = new float[outlineSize.size()][][];
        int contourIdx = -1, ptIdx = 0;

        float xShift = 0f, yShift = 0f;
        if (offsets != null) {
            xShift = (float) offsets.first.getX();
            yShift = (float) offsets.first.getY();
        }

        float cx = 0.0f, cy = 0.0f;
        final float[] to = new float[2];
        // Second pass over the same flattening, which must yield the same segment sequence as the
        // first pass for the array sizes to match.
        final PathIterator pi = shape.getPathIterator(null, 0.01);
        while (!pi.isDone()) {
            final int type = pi.currentSegment(to);
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    cx = to[0];
                    cy = to[1];
                    contourIdx++;
                    outlines[contourIdx] = new float[(Integer) outlineSize.get(contourIdx)][];
                    ptIdx = 0;
                    break;

                case PathIterator.SEG_CLOSE:
                    // A close emits the contour's start point again, repeating the first point.
                    to[0] = cx;
                    to[1] = cy;
                    // fall through
                case PathIterator.SEG_LINETO:
                    break;

                default:
                    // A flattening iterator only yields moveTo, lineTo and close segments.
                    throw new RuntimeException("Can't happen with flattening iterator!");
            }
            // Every segment, including the moveTo, writes one point, which is why the sizes were
            // counted as segments plus one.
            outlines[contourIdx][ptIdx++] = new float[] {to[0] + xShift, to[1] + yShift};
            pi.next();
        }
        return outlines;
    }

}
