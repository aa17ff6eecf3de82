/*
 * Adapts any Shape to the rich-shape API by forwarding every geometry query and draw call to the
 * wrapped shape. getRichShape returns shapes that are already rich unchanged. Equality and hash
 * code follow the wrapped shape. Transformed copies keep the base properties but hold a newly
 * transformed shape.
 */
package de.torrino.ac.model.java2d.rich;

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
 * java2d enabled class that wraps other Shape instances
 */
public class RichShapeWrapper extends AbstractBasicRichShape
{
	private Shape shape;

	public static AbstractBasicRichShape getRichShape(Shape shape)
	{
		if (shape instanceof AbstractBasicRichShape)
		{
			return (AbstractBasicRichShape) shape;
		}
		return new RichShapeWrapper(shape);
	}

	private RichShapeWrapper(Shape shape)
	{
		setShape(shape);
	}

	/**
	 * Called only from createTransformedCopy. It copies base properties but leaves the shape
	 * unset, so setShape must follow right away.
	 */
	private RichShapeWrapper(AbstractBasicRichShape shape)
	{
		super(shape);
	}

	public Shape getShape()
	{
		return shape;
	}

	public void setShape(Shape shape)
	{
		// Null is refused, and every replacement fires shapeChanged so listeners see the new
		// geometry.
		if (shape == null)
		{
			throw new NullPointerException("null is not allowed as Shape parameter");
		}
		this.shape = shape;
		shapeChanged();
	}

	protected void fill(@NotNull ShapeDrawer creator)
	{
		creator.fill(shape);
	}

	protected void stroke(@NotNull ShapeDrawer creator)
	{
		creator.stroke(shape);
	}

	public boolean contains(double p1, double p2)
	{
		return shape.contains(p1, p2);
	}

	public boolean contains(double p1, double p2, double p3, double p4)
	{
		return shape.contains(p1, p2, p3, p4);
	}

	public boolean intersects(double p1, double p2, double p3, double p4)
	{
		return shape.intersects(p1, p2, p3, p4);
	}

	public Rectangle getBounds()
	{
		return shape.getBounds();
	}

	public boolean contains(Point2D p)
	{
		return shape.contains(p);
	}

	public Rectangle2D getBounds2D()
	{
		return shape.getBounds2D();
	}

	public boolean contains(Rectangle2D r)
	{
		return shape.contains(r);
	}

	public boolean intersects(Rectangle2D r)
	{
		return shape.intersects(r);
	}

	public PathIterator getPathIterator(AffineTransform at)
	{
		return shape.getPathIterator(at);
	}

	public PathIterator getPathIterator(AffineTransform at, double flatness)
	{
		return shape.getPathIterator(at, flatness);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof RichShapeWrapper)) return false;

		RichShapeWrapper that = (RichShapeWrapper) o;

		return shape.equals(that.shape);
	}

	@Override
	public int hashCode()
	{
		return shape.hashCode();
	}

	public boolean isLeaf()
	{
		return true;
	}

	@Override
	@NotNull
	public RichShape createTransformedCopy(AffineTransform transform)
	{
		// Passing this selects the AbstractBasicRichShape constructor, the more specific overload,
		// so the copy inherits base properties before its shape is set.
		RichShapeWrapper that = new RichShapeWrapper(this);
		that.setShape(GeometryTool.createTransformedShape(transform, shape));
		return that;
	}

	public void collectTo(@NotNull RichShapeCollector collector)
	{
		collector.addShape(this);
	}

	public void minimizeMemoryUsage()
	{
		// Only GeneralShape instances are adjusted; other shapes are left as they are.
		if (shape instanceof GeneralShape)
		{
			((GeneralShape) shape).adjustSize();
		}
	}
}
