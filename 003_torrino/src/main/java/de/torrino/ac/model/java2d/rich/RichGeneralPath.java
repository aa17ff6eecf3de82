/*
 * Builds a path in untransformed coordinates and answers every drawing and geometry query through
 * a TransformedRichShape built around that path and an AffineTransform. The path-building calls
 * (moveTo, lineTo, quadTo, curveTo, closePath, append) write straight to the stored path.
 * Contains, intersects, bounds, path iteration, fill and stroke all delegate to the transformed
 * wrapper. Transformed copies build a new path from this one and concatenate the extra transform
 * onto the copy's own wrapper, so the original keeps its transform.
 */
package de.torrino.ac.model.java2d.rich;

import de.torrino.ac.model.java2d.GeneralPathShape;
import de.torrino.annotation.NotNull;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * java2D enabled representation of a general path
 */
public class RichGeneralPath extends AbstractBasicRichShape implements GeneralPathShape
{
	@NotNull
	private final TransformedRichShape transformedShape;
	private final GeneralShape path;

	public RichGeneralPath(AffineTransform t)
	{
		path = GeometryTool.createGeneralShape();
		transformedShape = new TransformedRichShape(t, path);
	}

	/**
	 * Copy constructor for createTransformedCopy. Base properties come from super(that), the path
	 * is created from the source path and then adjustSize is called. A new wrapper is built with
	 * the source's transformation, so a later concatenation changes only the copy.
	 */
	private RichGeneralPath(@NotNull RichGeneralPath that)
	{
		super(that);
		path = GeometryTool.createGeneralShape(that.path);
		path.adjustSize();
		transformedShape = new TransformedRichShape(that.transformedShape.getTransformation(), path);
	}

	@Override
	protected void fill(@NotNull ShapeDrawer drawer)
	{
		transformedShape.drawFilled(drawer);
	}

	@Override
	protected void stroke(@NotNull ShapeDrawer drawer)
	{
		transformedShape.drawStroked(drawer);
	}

	public boolean contains(double x, double y)
	{
		return transformedShape.contains(x, y);
	}

	public boolean contains(double x, double y, double w, double h)
	{
		return transformedShape.contains(x, y, w, h);
	}

	public boolean intersects(double x, double y, double w, double h)
	{
		return transformedShape.intersects(x, y, w, h);
	}

	public Rectangle getBounds()
	{
		return transformedShape.getBounds();
	}

	public boolean contains(Point2D pt)
	{
		return transformedShape.contains(pt);
	}

	public Rectangle2D getBounds2D()
	{
		return transformedShape.getBounds2D();
	}

	public boolean contains(Rectangle2D r)
	{
		return transformedShape.contains(r);
	}

	public boolean intersects(Rectangle2D r)
	{
		return transformedShape.intersects(r);
	}

	public PathIterator getPathIterator(AffineTransform at)
	{
		return transformedShape.getPathIterator(at);
	}

	public PathIterator getPathIterator(AffineTransform at, double flatness)
	{
		return transformedShape.getPathIterator(at, flatness);
	}

	/**
	 * Coordinates are narrowed to float before they reach the path, so a point at x = 0.1 is
	 * stored as 0.1f; the other building methods do the same.
	 */
	public void moveTo(@NotNull Point2D p)
	{
		path.moveTo((float) p.getX(), (float) p.getY());
	}

	public void lineTo(@NotNull Point2D p)
	{
		path.lineTo((float) p.getX(), (float) p.getY());
	}

	public void quadTo(@NotNull Point2D p, @NotNull Point2D l)
	{
		path.quadTo((float) p.getX(), (float) p.getY(), (float) l.getX(), (float) l.getY());
	}

	public void curveTo(@NotNull Point2D p, @NotNull Point2D l, @NotNull Point2D n)
	{
		path.curveTo((float) p.getX(), (float) p.getY(),
				(float) l.getX(), (float) l.getY(),
				(float) n.getX(), (float) n.getY());
	}

	public void closePath()
	{
		path.closePath();
	}

	public void append(@NotNull Shape s, boolean connect)
	{
		path.append(s, connect);
	}

	public void append(@NotNull PathIterator i, boolean connect)
	{
		path.append(i, connect);
	}

	@Override
	@NotNull
	public RichShape createTransformedCopy(AffineTransform transform)
	{
		RichGeneralPath that = new RichGeneralPath(this);
		that.transformedShape.concatenate(transform);
		return that;
	}

	public void collectTo(@NotNull RichShapeCollector collector)
	{
		collector.addShape(this);
	}

	public void minimizeMemoryUsage()
	{
		path.adjustSize();
	}

	/**
	 * Reports a leaf, matching collectTo, which hands this path to the collector as one shape
	 * instead of opening a frame.
	 */
	public boolean isLeaf()
	{
		return true;
	}
}
