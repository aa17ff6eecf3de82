/*
 * Presents a wrapped Shape scaled about the origin by separate x and y factors, leaving the
 * wrapped shape itself unchanged. Path iteration and bounds apply the scale forward. Point and
 * rectangle tests instead map the query back into the wrapped shape's coordinates by dividing by
 * the factors, then ask the wrapped shape. Both directions treat a negative factor as a mirror.
 */
package unnamed;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class ScaledShape implements Shape {
    private final Shape _shape;
    private final double _scaleX;
    private final double _scaleY;
    
    public ScaledShape(Shape s, double scaleX, double scaleY) {
        this._shape = s;
        this._scaleX = scaleX;
        this._scaleY = scaleY;
    }
    
    /**
     * A fresh transform each call, since getPathIterator changes it in place with preConcatenate.
     */
    private AffineTransform scaleTransform() {
        return AffineTransform.getScaleInstance(this._scaleX, this._scaleY);
    }

    @Override
    public Rectangle getBounds() {
        // The integer rectangle comes from the scaled double bounds, enclosing them.
        return getBounds2D().getBounds();
    }

    @Override
    public Rectangle2D getBounds2D() {
        Rectangle2D bounds = this._shape.getBounds2D();
        // Position and size are both scaled; for example bounds (2, 3, 4, 5) at scale 2, 3 give
        // (4, 9, 8, 15). A negative scale mirrors the box, so the smaller edge becomes its origin.
        return new Rectangle2D.Double(Math.min(this._scaleX * bounds.getMinX(), this._scaleX * bounds.getMaxX()), Math.min(this._scaleY * bounds.getMinY(), this._scaleY * bounds.getMaxY()), Math.abs(this._scaleX * bounds.getWidth()), Math.abs(this._scaleY * bounds.getHeight()));
    }

    @Override
    public boolean contains(double x, double y) {
        // Dividing maps the query into the wrapped shape's space: (4, 9) at scale 2, 3 is tested
        // as (2, 3).
        return this._shape.contains(x / this._scaleX, y / this._scaleY);
    }

    @Override
    public boolean contains(Point2D pos) {
        return contains(pos.getX(), pos.getY());
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return this._shape.intersects(unscaled(x, y, w, h));
    }

    @Override
    public boolean intersects(Rectangle2D rect) {
        return intersects(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        return this._shape.contains(unscaled(x, y, w, h));
    }

    @Override
    public boolean contains(Rectangle2D rect) {
        return contains(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        AffineTransform at1 = scaleTransform();
        if (at != null) {
            // preConcatenate applies the scale first and then the caller's transform: at scale 2,
            // 3 followed by a shift of (5, 0), the point (1, 1) ends at (7, 3).
            at1.preConcatenate(at);
        }
        return this._shape.getPathIterator(at1);   
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        AffineTransform at1 = scaleTransform();
        if (at != null) {
            at1.preConcatenate(at);
        }
        return this._shape.getPathIterator(at1, flatness);   
    }

    /**
     * Builds a temporary ScaledShape with reciprocal factors and takes its bounds: (4, 9, 8, 15)
     * at scale 2, 3 maps back to (2, 3, 4, 5).
     */
    private Rectangle2D unscaled(double x, double y, double w, double h) {
        // Mapped back like getBounds2D, so a negative scale keeps a positive width and height.
        return new ScaledShape(new Rectangle2D.Double(x, y, w, h), 1 / this._scaleX, 1 / this._scaleY).getBounds2D();
    }
    
}
