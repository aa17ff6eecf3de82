/*
 * Wraps an SHX shape as a vector glyph with two geometries. One is the superclass's, built from
 * the given shape and origin. The other comes from the SHX shape's own path, with the path's end
 * point as the advance. Both are shrunk by 1/scale. Each getter returns the SHX-based variant when
 * useFontAdvance is true and defers to the superclass otherwise.
 */
package unnamed;

import de.torrino.ac.fonts.VectorGlyph;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

class ShapeGlyph
        extends VectorGlyph
{
    private final Shape shape;
    private final ShapeData origin;

    public ShapeGlyph(final ShxShape shxShape, final float scale, final Shape shape, final Point2D origin)
    {
        super(shxShape.getHeight(), origin.getX() / scale, origin.getY() / scale, shape, AffineTransform.getScaleInstance(1f / scale, 1f / scale), null);
        final Point2D end = new Point2D.Double();
        //noinspection SuspiciousNameCombination
        this.shape =
                transformShape(shxShape.getPathWithEnd(true, end), AffineTransform.getScaleInstance(1f / scale, 1f / scale));
        // The path's end point becomes the advance, e.g. with scale 2 an end of (10, 0) gives (5,
        // 0).
        this.origin = new Position2(end.getX() / scale, end.getY() / scale);
    }

    @Override
    public ShapeData getAdvance(boolean useFontAdvance)
    {
        if (useFontAdvance)
        {
            return origin;
        }
        return super.getAdvance(false);
    }

    @Override
    public Shape getShape(boolean useFontAdvance)
    {
        if (useFontAdvance)
        {
            return shape;
        }
        else
        {
            return super.getShape(false);
        }
    }

    @Override
    public float[][][] getOutlines(boolean useFontAdvance)
    {
        if (useFontAdvance)
        {
            return getContourPoints(shape, (Transform) null);
        }
        else
        {
            return super.getOutlines(useFontAdvance);
        }
    }
}
