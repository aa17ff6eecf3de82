/*
 * Holds an ordered list of child rich shapes and answers shape queries by combining them. Point
 * and rectangle tests succeed when any child succeeds, and bounds are the union of the children's
 * bounds. Path iteration runs over a path rebuilt from all children. The public add and remove
 * methods reset the cached 2D bounds and notify listeners. Drawing and collecting recurse into the
 * children, and insert groups skip drawing when their layer is frozen.
 */
package de.torrino.ac.model.java2d.rich;

import de.torrino.ac.db.AcLayer;
import de.torrino.ac.model.java2d.ShapeGroup;
import de.torrino.annotation.NotNull;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Representation of a collection of rich shapes/subgroups
 */
public class RichShapeGroup extends AbstractBasicRichShape implements ShapeGroup, Iterable<RichShape>
{
	private final ArrayList<RichShape> shapeList = new ArrayList<RichShape>();
	private Rectangle2D bounds = null;
	private final boolean forInsert;

	public RichShapeGroup(boolean forInsert)
	{
		this.forInsert = forInsert;
	}

	protected RichShapeGroup(@NotNull RichShapeGroup that)
	{
		super(that);
		forInsert = that.forInsert;
	}

	public RichShapeGroup(@NotNull Collection<? extends RichShape> collection, boolean forInsert)
	{
		this(forInsert);
		shapeList.addAll(collection);
	}

	public void addAll(@NotNull Collection<? extends Shape> coll)
	{
		shapeList.ensureCapacity(shapeList.size() + coll.size());
		for (Shape s : coll)
		{
			add(s);
		}
		bounds = null;
		shapeChanged(this);
	}

	/**
	 * Plain shapes are wrapped and rich shapes are stored as they are, with this group registered
	 * as the child's change listener. Neither this method nor remove resets the bounds cache or
	 * fires a change; the public callers do that.
	 */
	protected void add(@NotNull Shape shape)
	{
		AbstractBasicRichShape wrapped = RichShapeWrapper.getRichShape(shape);
		shapeList.add(wrapped);
		wrapped.addShapeChangeListener(this);
	}

	protected boolean remove(@NotNull Shape shape)
	{
		// Wrapping again finds the stored child because RichShapeWrapper equality compares the
		// wrapped shapes, so a new wrapper of the same Shape matches the list entry.
		AbstractBasicRichShape wrapped = RichShapeWrapper.getRichShape(shape);
		boolean result = shapeList.remove(wrapped);
		wrapped.addShapeChangeListener(null);
		return result;
	}

	public void addShape(@NotNull Object shape)
	{
		add((Shape) shape);
		bounds = null;
		shapeChanged(this);
	}

	public boolean removeShape(Shape shape)
	{
		boolean result = remove(shape);
		bounds = null;
		shapeChanged(this);
		return result;
	}

	public Iterator<RichShape> iterator()
	{
		return shapeList.iterator();
	}

	public Collection<RichShape> getShapes()
	{
		return Collections.unmodifiableCollection(shapeList);
	}

	/**
	 * Rebuilt on every call. Each child is appended with connect false so its subpaths stay
	 * separate.
	 */
	protected GeneralShape getCombinedPath()
	{
		GeneralShape result = GeometryTool.createGeneralShape();
		for (Shape shape : this)
		{
			result.append(shape, false);
		}
		result.adjustSize();
		return result;
	}

	public boolean contains(double p1, double p2)
	{
		for (Shape shape : this)
		{
			if (shape.contains(p1, p2))
			{
				return true;
			}
		}
		return false;
	}

	public boolean contains(double p1, double p2, double p3, double p4)
	{
		for (Shape shape : this)
		{
			if (shape.contains(p1, p2, p3, p4))
			{
				return true;
			}
		}
		return false;
	}

	public boolean intersects(double p1, double p2, double p3, double p4)
	{
		for (Shape shape : this)
		{
			if (shape.intersects(p1, p2, p3, p4))
			{
				return true;
			}
		}
		return false;
	}

	public Rectangle getBounds()
	{
		if (shapeList.isEmpty())
		{
			return null;
		}
		// Starts from a copy of the first child's bounds so that Rectangle.add never changes a
		// child's own rectangle. An empty group returns null.
		Rectangle result = new Rectangle(shapeList.get(0).getBounds());
		for (Shape shape : this)
		{
			result.add(shape.getBounds());
		}
		return result;
	}

	public boolean contains(Point2D p)
	{
		for (Shape shape : this)
		{
			if (shape.contains(p))
			{
				return true;
			}
		}
		return false;
	}

	public Rectangle2D getBounds2D()
	{
		if (bounds == null)
		{
			if (shapeList.isEmpty())
			{
				return null;
			}
			Rectangle2D result = null;
			for (Shape shape : this)
			{
				Rectangle2D shapeBounds = shape.getBounds2D();
				// Children whose bounds GeometryTool rejects are skipped. If all are rejected the
				// result is null, which leaves the cache empty, so the union is recomputed on the
				// next call.
				if (GeometryTool.isValidBounds(shapeBounds))
				{
					if (result != null)
					{
						result.add(shapeBounds);
					}
					else
					{
						result = new Rectangle2D.Double(
								shapeBounds.getX(),
								shapeBounds.getY(),
								shapeBounds.getWidth(),
								shapeBounds.getHeight());
					}
				}
			}
			bounds = result;
		}
		return bounds;
	}

	public boolean contains(Rectangle2D r)
	{
		// Unlike the other contains methods, this tests the rectangle against the combined path of
		// all children at once, not against one child at a time.
		return getCombinedPath().contains(r);
	}

	public boolean intersects(Rectangle2D r)
	{
		for (Shape shape : this)
		{
			if (shape.intersects(r))
			{
				return true;
			}
		}
		return false;
	}

	public PathIterator getPathIterator(AffineTransform at)
	{
		return getCombinedPath().getPathIterator(at);
	}

	public PathIterator getPathIterator(AffineTransform at, double flatness)
	{
		return getCombinedPath().getPathIterator(at, flatness);
	}

	@Override
	protected void stroke(@NotNull ShapeDrawer creator)
	{
		// For insert groups, a frozen layer hides all children; the same check guards fill and
		// doDraw.
		if (forInsert)
		{
			AcLayer layer = getLayer();
			if (layer != null && layer.getVisibility().isFrozen())
			{
				return;
			}
		}
		for (RichShape shape : this)
		{
			shape.drawStroked(creator);
		}
	}

	@Override
	protected void fill(@NotNull ShapeDrawer creator)
	{
		if (forInsert)
		{
			AcLayer layer = getLayer();
			if (layer != null && layer.getVisibility().isFrozen())
			{
				return;
			}
		}
		for (RichShape shape : this)
		{
			shape.drawFilled(creator);
		}
	}

	@Override
	protected void doDraw(@NotNull ShapeDrawer creator)
	{
		if (forInsert)
		{
			AcLayer layer = getLayer();
			if (layer != null && layer.getVisibility().isFrozen())
			{
				return;
			}
		}
		for (RichShape shape : this)
		{
			shape.draw(creator);
		}
	}

	public boolean isLeaf()
	{
		return false;
	}

	@Override
	@NotNull
	public RichShape createTransformedCopy(AffineTransform transform)
	{
		// The copy constructor takes only the base properties and forInsert. Children are
		// therefore added here as transformed copies, and each add resets the bounds and fires a
		// change.
		RichShapeGroup that = new RichShapeGroup(this);
		for (RichShape shape : this)
		{
			that.addShape(shape.createTransformedCopy(transform));
		}
		return that;
	}

	public void collectTo(@NotNull RichShapeCollector collector)
	{
		// Frames are opened with no transform and closed in finally, so push and pop stay balanced
		// even when a child throws.
		collector.pushFrame(this, null);
		try
		{
			for (RichShape shape : this)
			{
				shape.collectTo(collector);
			}
		}
		finally
		{
			collector.popFrame();
		}
	}

	public void minimizeMemoryUsage()
	{
		shapeList.trimToSize();
		for (RichShape shape : this)
		{
			shape.minimizeMemoryUsage();
		}
	}
}
