package de.torrino.ac.fonts;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.InputStream;

import unnamed.ClipUtils;
import unnamed.Path2D;
import unnamed.Transform;
import unnamed.Transforms;
import unnamed.Position2;
import unnamed.ShapeData;

/**
 * A glyph made from a vector font.
 */
public class VectorGlyph extends AbstractGlyph {

    private final int codePoint;

    private final ShapeData advanceH;

    private final ShapeData advanceV;

    private final Shape outline;

    private final Transform<ShapeData> bounds;

    private final int pointCount;

    /**
     * Constructor from individual data.
     *
     * @param codePoint the represented code point of this glyph
     * @param advanceH  horizontal advance
     * @param advanceV  vertical advance
     * @param shape     the glyph shape
     * @param adjust    an adjust transformer to be applied to all points
     * @param bounds    the bounds
     */
    public VectorGlyph(final int codePoint, final double advanceH, final double advanceV,
                       final Shape shape,
                       final AffineTransform adjust,
                       final Transform<ShapeData> bounds) {
        this.codePoint = codePoint;
        this.advanceH = new Position2(advanceH, 0.0);
        // Horizontal and vertical advances are stored as separate axis-aligned vectors.
        this.advanceV = new Position2(0.0, advanceV);
        // The adjust transform is applied once here, so later shape calls need no transform.
        this.outline = transformShape(shape, adjust);
        this.pointCount = ClipUtils.countPoints(outline);
        this.bounds = bounds;
    }

    /**
     * Read the data for this glyph from a data stream.
     *
     * @param dis      where to read the data
     * @throws IOException if the is an I/O error
     */
    public VectorGlyph(final InputStream dis) throws IOException {
        // simple vector font (DVFT)
        // 0: Unicode char as character
        // 1: horizontal advance width
        // 2: vertical advance width
        // 3: optional shape bounds
        // 4: shape contours
        codePoint = (char) DvftFont.readUShort(dis);
        final float advX = DvftFont.readFloat(dis);
        final float advY = DvftFont.readFloat(dis);
        this.advanceH = new Position2(advX, 0d);
        this.advanceV = new Position2(0d, advY);

        final float llx = DvftFont.readFloat(dis);
        // A NaN first value marks missing bounds, and the other three bounds values are then
        // absent from the stream.
        if (!Float.isNaN(llx)) {
            final float lly = DvftFont.readFloat(dis);
            final float urx = DvftFont.readFloat(dis);
            final float ury = DvftFont.readFloat(dis);
            bounds = Transform.pairOf(new Position2(llx, lly), new Position2(urx, ury));
        } else {
            bounds = null;
        }

        // number of contours
        final int nc = DvftFont.readUShort(dis);
        // path holding all contours
        final Path2D p = ClipUtils.newPath();
        for (int i = 0; i < nc; i++) {
            final int np = DvftFont.readUShort(dis);
            for (int j = 0; j < np; j++) {
                final float x = DvftFont.readFloat(dis);
                final float y = DvftFont.readFloat(dis);
                // The first point of each contour starts a new subpath, and the rest become
                // straight lines.
                if (j == 0) {
                    p.moveTo(x, y);
                } else {
                    p.lineTo(x, y);
                }
            }
        }
        p.trimToSize();
        this.outline = p;
        // The point count is taken from the outline, as in the other constructor.
        this.pointCount = ClipUtils.countPoints(outline);
    }

    public int getCodePoint() {
        return codePoint;
    }

    @Override
    public boolean isBitmap() {
        return false;
    }

    @Override
    public Transform<ShapeData> getBounds() {
        // A new pair is returned each time, so callers cannot replace the stored pair.
        return bounds != null ? Transform.pairOf(bounds.first, bounds.second) : null;
    }

    @Override
    public Shape getShape(final boolean vertical) {
        // Only vertical shapes with non-zero lower-left bounds are shifted; in every other case
        // the stored outline is returned unchanged.
        if (!vertical || bounds == null || Transforms.equals2D(bounds.first, ShapeData.ZERO)) {
            return outline;
        } else {
            return ClipUtils.transformedShape(outline, Transforms.translation2D(bounds.first));
        }
    }

    @Override
    public int getPointCount(final boolean vertical) {
        return pointCount;
    }

    @Override
    public ShapeData getAdvance(final boolean vertical) {
        return vertical ? advanceV : advanceH;
    }


}
