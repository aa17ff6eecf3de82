/*
 * Presents another shape as scaled about the origin by independent X and Y factors. Queries on the
 * view are mapped back into the wrapped shape's coordinates by dividing by the factors, while path
 * iterators apply the scaling before any caller-supplied transform. Because of the divisions, a
 * zero factor yields infinite or NaN coordinates.
 */
package de.torrino.geom;

import de.torrino.annotation.NotNull;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A view of a shape scaled along the axes, without copying the shape.
 */
public class ScaledShapeWrapper implements Shape
{
    @NotNull
    private final Shape shape;
    private final double scaleX;
    private final double scaleY;

    /**
     * @param shape the wrapped shape
     * @param scaleX scaling factor in X direction, not 0
     * @param scaleY scaling factor in Y direction, not 0
     */
    public ScaledShapeWrapper(@NotNull Shape shape, double scaleX, double scaleY)
    {
        this.shape = shape;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public Rectangle getBounds()
    {
        return getBounds2D().getBounds();
    }

    @Override
    public Rectangle2D getBounds2D()
    {
        final Rectangle2D r = shape.getBounds2D();
        // Min and abs are needed because a negative factor mirrors the shape: X from 1 to 3 with
        // scaleX -2 becomes -2 and -6, i.e. x = -6 with width 4.
        final double x1 = r.getMinX() * scaleX, x2 = r.getMaxX() * scaleX;
        final double y1 = r.getMinY() * scaleY, y2 = r.getMaxY() * scaleY;
        return new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    @Override
    public boolean contains(double x, double y)
    {
        // Dividing maps a view point back onto the wrapped shape, e.g. with scaleX 2 the view
        // point x = 4 tests x = 2.
        return shape.contains(x / scaleX, y / scaleY);
    }

    @Override
    public boolean contains(Point2D p)
    {
        return contains(p.getX(), p.getY());
    }

    @Override
    public boolean intersects(double x, double y, double w, double h)
    {
        final Rectangle2D r = unscaled(x, y, w, h);
        return shape.intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public boolean intersects(Rectangle2D r)
    {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public boolean contains(double x, double y, double w, double h)
    {
        final Rectangle2D r = unscaled(x, y, w, h);
        return shape.contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public boolean contains(Rectangle2D r)
    {
        return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at)
    {
        final AffineTransform t = AffineTransform.getScaleInstance(scaleX, scaleY);
        if (at != null)
        {
            // preConcatenate applies at after the scaling, so the caller's transform works on
            // already scaled coordinates.
            t.preConcatenate(at);
        }
        return shape.getPathIterator(t);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness)
    {
        final AffineTransform t = AffineTransform.getScaleInstance(scaleX, scaleY);
        if (at != null)
        {
            t.preConcatenate(at);
        }
        return shape.getPathIterator(t, flatness);
    }

    @NotNull
    private Rectangle2D unscaled(double x, double y, double w, double h)
    {
        // Inverse of the mapping in getBounds2D, with the same min and abs handling for negative
        // factors.
        final double x1 = x / scaleX, x2 = (x + w) / scaleX;
        final double y1 = y / scaleY, y2 = (y + h) / scaleY;
        return new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }
}
