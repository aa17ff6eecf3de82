package de.torrino.ac.model.java2d.rich;

import de.torrino.ac.model.java2d.ConnectedShapeGroup;
import de.torrino.annotation.NotNull;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Iterator;

/**
 * A {@link RichShapeGroup} with connected shapes in it.
 *
 */
public class ConnectedRichShapeGroup extends RichShapeGroup implements ConnectedShapeGroup {

	/**
	 * The combined path of this.
	 *
	 */
	private GeneralShape combinedPath;

	/**
	 * Flag if we are closed.
	 *
	 */
	private boolean closed = false;

	/**
	 * Constructor.
	 *
	 */
	public ConnectedRichShapeGroup() {
		super(false);
	}

	/**
	 * Copy constructor.
	 *
	 * @param toClone The {@link ConnectedRichShapeGroup} to clone.
	 */
	private ConnectedRichShapeGroup(@NotNull ConnectedRichShapeGroup toClone) {
		super(toClone);
		// combinedPath is not copied; the clone builds its own on first use.
		closed = toClone.closed;
	}

	/**
	 * Constructor.
	 *
	 * @param initialShapes The initial shapes.
	 */
	public ConnectedRichShapeGroup(
			@NotNull Collection<? extends RichShape> initialShapes) {
		super(initialShapes, false);
	}

    /**
     * Get the combined path.
     *
     * @return The combined path.
     */
    @Override
    protected GeneralShape getCombinedPath() {
        // The cached path is reused until shapeChanged() clears it.
        if (combinedPath != null)
            return combinedPath;
        final GeneralShape path = GeometryTool.createGeneralShape();
        for (Iterator iterator = this.iterator(); iterator.hasNext();) {
            final RichShape shape = (RichShape) iterator.next();
            // Each child's path is appended with connect set, joining it to the end of the
            // previous one.
            path.append(shape.getPathIterator(null), true);
        }
        // An empty path is never closed.
        if (closed && !path.isEmpty())
            path.closePath();
        combinedPath = path;
        combinedPath.adjustSize();
        return combinedPath;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
    public boolean contains(double x, double y) {
        return getCombinedPath().contains(x, y);
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
    public boolean contains(double x, double y, double w, double h) {
        return getCombinedPath().contains(x, y, w, h);
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
    public boolean intersects(double x, double y, double w, double h) {
        return getCombinedPath().intersects(x, y, w, h);
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
    public Rectangle getBounds() {
        return getCombinedPath().getBounds();
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
    public boolean contains(Point2D point) {
        return getCombinedPath().contains(point);
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
    public Rectangle2D getBounds2D() {
        return getCombinedPath().getBounds();
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
    public boolean intersects(Rectangle2D rect) {
        return getCombinedPath().intersects(rect);
    }

	/**
	 * @see AbstractBasicRichShape#stroke(ShapeDrawer)
	 */
	@Override
    protected void stroke(@NotNull ShapeDrawer shapeDrawer) {
		shapeDrawer.stroke(getCombinedPath());
	}

	/**
	 * @see AbstractBasicRichShape#fill(ShapeDrawer)
	 */
	@Override
    protected void fill(@NotNull ShapeDrawer shapeDrawer) {
		shapeDrawer.fill(getCombinedPath());
	}

	/**
	 * Reset combined path when shape change.
	 *
	 */
	@Override
    protected void shapeChanged() {
        // The cache is cleared before listeners are told, so a listener asking for bounds or
        // geometry gets a rebuilt path.
        combinedPath = null;
		super.shapeChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    public void setClosed() {
		// Only the first call marks a change; repeated calls send no notification.
		if (!closed) {
			closed = true;
			shapeChanged();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@NotNull
	public RichShape createTransformedCopy(AffineTransform transformation) {
		// The copy is one shape built from the transformed combined path. Only color, entity and
		// layer are set on it.
		final AbstractBasicRichShape result = RichShapeWrapper.getRichShape(GeometryTool.createTransformedShape(transformation, getCombinedPath()));
		result.setColor(getColor());
		result.setEntity(getEntity());
		result.setLayer(getLayer());
		return result;
	}

	/**
	 * A leaf
	 */
	public boolean isGroup() {
		return false;
	}

	/**
	 * We transport us completely and everything beneath us down the hierarchy.
	 *
	 * @param collector The {@link RichShapeCollector} to notify.
	 */
	@Override
	public void collectTo(@NotNull RichShapeCollector collector) {
		// The collector receives this group as a whole before super passes on its children.
		collector.addShape(this);
		super.collectTo(collector);
	}
}
