/*
 * Wraps another rich shape together with an optional affine transform. Geometric queries run
 * against a transformed copy of the inner shape, which is built lazily and cached. The cache is
 * dropped whenever the inner shape reports a change or the transform is altered. Drawing and
 * collecting skip the cached copy: they push the transform onto the drawer or collector, let the
 * inner shape draw or collect itself, and pop again in a finally block. A null transform behaves
 * like the identity throughout.
 */
package de.torrino.ac.model.java2d.rich;

import de.torrino.annotation.NotNull;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * This class represents a transformed rich shape,
 * i.e. another rich shape wrapped by an <code>AffineTransform</code>
 */
public class TransformedRichShape extends AbstractBasicRichShape {
    /**
     * Null means identity. This is the instance given to the constructor, and concatenate and
     * preConcatenate change it in place.
     */
    private AffineTransform transformation;
    private AbstractBasicRichShape shape;
    private GeneralShape transformedShape;

    public TransformedRichShape(AffineTransform transformation,
                                Shape shape) {
        this.transformation = transformation;
        setShape(shape);
    }

    public RichShape getShape() {
        return shape;
    }

    public void setShape(Shape shape) {
        if (this.shape != null) {
            this.shape.addShapeChangeListener(null);
        }
        // A plain Shape is turned into a rich shape first; this object then listens to it, so the
        // cache can be cleared when it changes.
        this.shape = RichShapeWrapper.getRichShape(shape);
        this.shape.addShapeChangeListener(this);
        shapeChanged();
    }

    private Shape getTransformedShape() {
        if (transformedShape == null) {
            transformedShape = GeometryTool.toGeneralShape(shape).createTransformed(transformation);
        }
        return transformedShape;
    }

    @Override
    public void shapeChanged(@NotNull RichShape shape) {
        // Cleared before passing the change on, since the cached geometry no longer matches the
        // inner shape.
        transformedShape = null;
        super.shapeChanged(shape);
    }

    public AffineTransform getTransformation() {
        // Returns a copy, so callers cannot change this shape's transform behind the cache.
        return (transformation != null) ? new AffineTransform(transformation) : null;
    }

    public boolean contains(double x, double y) {
        return contains(new Point2D.Double(x, y));
    }

    public boolean contains(double x, double y, double w, double h) {
        return getTransformedShape().contains(x, y, w, h);
    }

    public boolean intersects(double x, double y, double w, double h) {
        return getTransformedShape().intersects(x, y, w, h);
    }

    public Rectangle getBounds() {
        return getTransformedShape().getBounds();
    }

    public boolean contains(Point2D point) {
        // The point is mapped back into the inner shape's coordinates instead of using the cached
        // geometry: under a scale by 2, the point (4, 6) is tested as (2, 3).
        Point2D transformedPoint = new Point2D.Double(point.getX(), point.getY());
        try {
            if (transformation != null) transformation.inverseTransform(point, transformedPoint);
            return shape.contains(transformedPoint.getX(), transformedPoint.getY());
        } catch (NoninvertibleTransformException e) {
            // A singular transform such as scale 0 has no inverse, and every point then counts as
            // outside.
            return false;
        }
    }

    public Rectangle2D getBounds2D() {
        return getTransformedShape().getBounds2D();
    }

    public boolean contains(Rectangle2D rectangle) {
        return getTransformedShape().contains(rectangle);
    }

    public boolean intersects(Rectangle2D rectangle) {
        return getTransformedShape().intersects(rectangle);
    }

    public PathIterator getPathIterator(AffineTransform transform) {
        return getTransformedShape().getPathIterator(transform);
    }

    public PathIterator getPathIterator(AffineTransform transform, double flatness) {
        return getTransformedShape().getPathIterator(transform, flatness);
    }

    protected void stroke(@NotNull ShapeDrawer drawer) {
        shape.drawStroked(drawer);
    }

    @Override
    public void drawStroked(@NotNull ShapeDrawer drawer) {
        if (transformation != null) {
            drawer.pushTransform(transformation);
        }
        try {
            super.drawStroked(drawer);
        } finally {
            if (transformation != null) {
                drawer.popTransform();
            }
        }
    }

    protected void fill(@NotNull ShapeDrawer drawer) {
        shape.drawFilled(drawer);
    }

    @Override
    public void drawFilled(@NotNull ShapeDrawer drawer) {
        if (transformation != null) {
            drawer.pushTransform(transformation);
        }
        try {
            super.drawFilled(drawer);
        } finally {
            if (transformation != null) {
                drawer.popTransform();
            }
        }
    }

    public boolean isLeaf() {
        return shape.isLeaf();
    }

    @Override
    @NotNull
    public RichShape createTransformedCopy(AffineTransform transform) {
        // preConcatenate applies the given transform after this shape's own one. With an own
        // translation of (10, 0) and a given scale of 2, the inner origin ends at (20, 0). The
        // copy wraps the inner shape, not this object, so wrappers do not stack.
        AffineTransform resultTransform = (transformation == null) ? new AffineTransform() : new AffineTransform(transformation);
        if (transform != null) {
            resultTransform.preConcatenate(transform);
        }
        TransformedRichShape shape = new TransformedRichShape(resultTransform, this.shape);
        shape.borrowSettings(this);
        return shape;
    }

    @Override
    public void collectTo(@NotNull RichShapeCollector collector) {
        // popFrame runs in finally, which keeps the collector's frames balanced even if collecting
        // throws.
        collector.pushFrame(this, transformation);
        try {
            shape.collectTo(collector);
        } finally {
            collector.popFrame();
        }
    }

    /**
     * Applies the given transform before the existing one, that is, to inner coordinates first.
     * When no transform exists yet, a copy is stored so the argument is not shared.
     */
    public void concatenate(AffineTransform transform) {
        transformedShape = null;
        if (transformation == null) {
            transformation = new AffineTransform(transform);
        } else {
            transformation.concatenate(transform);
        }
    }

    public void preConcatenate(AffineTransform transform) {
        transformedShape = null;
        if (transformation == null) {
            transformation = new AffineTransform(transform);
        } else {
            transformation.preConcatenate(transform);
        }
    }

    @Override
    public void minimizeMemoryUsage() {
        if (transformedShape != null) {
            transformedShape.adjustSize();
        }
        shape.minimizeMemoryUsage();
    }
}
