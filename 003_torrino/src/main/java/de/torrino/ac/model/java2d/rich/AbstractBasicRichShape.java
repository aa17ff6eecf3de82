package de.torrino.ac.model.java2d.rich;

import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.LineStyle;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * RichShape general base class.
 *
 */
public abstract class AbstractBasicRichShape implements RichShape {

	/**
	 * Flag controlling whether drawing operations must check
	 * if the enclosing layer is visible or not.
	 *
	 */
	public static final boolean CARE_FOR_LAYER_VISIBILITY = true;

	/**
	 * The drawing color or <code>null</code>.
	 * If the color is null, the graphics' default color will be used.
	 *
	 * @see java.awt.Graphics#setColor
	 */
	@Nullable
	private Color color;

	/**
	 * The provisory solution: The basic {@link AcEntity} of this rich shape.
	 *
	 */
	@Nullable
	private AcEntity<?> entity;

	/**
	 * The layer we are drawn on.
	 *
	 */
	private AcLayer layer;

	/**
	 * The line style of this shape.
	 *
	 */
	private LineStyle lineStyle;

	/**
	 * The listener to notify.
	 */
	@Nullable
	private transient ShapeChangeListener shapeChangeListener;

	/**
	 * Declare if this shape consists of the content of its bounding box or
	 * not.
	 *
	 * If it fills its bounding box, the flag should be <code>true</code>,
	 * otherwise <code>false</code>.
	 *
	 * Please note: The enclosing {@link java.awt.Graphics} may be set up to fill or
	 * stroke a shape. Filled shapes are drawn with their border incl. the filling
	 * color. Stroked shapes will be drawn with their outline.
	 *
	 */
	private boolean filled;

	/**
	 * Constructor for subclasses.
	 *
	 */
	protected AbstractBasicRichShape() {
	}

	/**
	 * Copy c'tor.
	 *
	 * @param toClone The {@link AbstractBasicRichShape} to clone.
	 */
	protected AbstractBasicRichShape(@NotNull AbstractBasicRichShape toClone) {
		// Borrows the same fields as borrowSettings; the change listener is never copied, so a
		// clone starts with no listeners.
		borrowSettings(toClone);
	}

	/**
	 * Copy relevant fields from an existing {@link RichShape}.
	 *
	 * @param toBorrowFrom The {@link RichShape} to borrow from.
	 */
	public final void borrowSettings(@NotNull RichShape toBorrowFrom) {
		// Only color, entity, layer, line style and the filled flag are taken over. The method is
		// final because the copy constructor calls it while the object is still being built.
		color = toBorrowFrom.getColor();
		entity = toBorrowFrom.getEntity();
		layer = toBorrowFrom.getLayer();
		lineStyle = toBorrowFrom.getLineStyle();
		filled = toBorrowFrom.isFilled();
	}

	/**
	 * Get the color.
	 *
	 * @return The color or <code>null</code>.
	 * @see #color
	 */
	@Nullable
	@Override
	public Color getColor() {
		return color;
	}

	/**
	 * Set the color.
	 *
	 * @param newColor The color to set.
	 * @see #color
	 */
	void setColor(@Nullable Color newColor) {
		color = newColor;
	}

	/**
	 * Check if we fill our bounding box.
	 *
	 * @see #filled
	 */
	@Override
	public boolean isFilled() {
		return filled;
	}

	/**
	 * Set if we fill our bounding box.
	 *
	 * @param newFilled The "filled" flag.
	 * @see #filled
	 */
	void setFilled(boolean newFilled) {
		filled = newFilled;
	}

	/**
	 * Stroking implementation.
	 *
	 * Just stroke our content with the enclosing graphics state.
	 *
	 * @param shapeDrawer The {@link ShapeDrawer}.
	 */
	protected abstract void stroke(@NotNull ShapeDrawer shapeDrawer);

	/**
	 * Filling implementation.
	 *
	 * Just fill our content with the enclosing graphics state.
	 *
	 * @param shapeDrawer The {@link ShapeDrawer}.
	 */
	protected abstract void fill(@NotNull ShapeDrawer shapeDrawer);

	/**
	 * The drawer implementation: Just stroke.
	 *
	 * @param shapeDrawer The {@link ShapeDrawer}.
	 */
	@Override
	public void drawStroked(@NotNull ShapeDrawer shapeDrawer) {
		// Only leaves check their layer, and a null layer counts as visible. A leaf on a layer
		// that is not rendered draws nothing.
		if (CARE_FOR_LAYER_VISIBILITY && isLeaf()) {
			final AcLayer layer = getLayer();
			if (layer != null && !layer.getVisibility().isRendered())
				return;
		}
		// The color is pushed only when one is set; otherwise the drawer's current color is used.
		// Each push must be matched by exactly one pop below.
		final Color localColor = getColor();
		if (localColor != null)
			shapeDrawer.pushColor(localColor);
		final boolean haveLineStyle = (lineStyle != null);
		if (haveLineStyle)
			shapeDrawer.pushLineStyle(lineStyle);
		// The pops sit in finally so the drawer's stacks stay balanced even if stroke throws. They
		// run in reverse order of the pushes.
		try {
			stroke(shapeDrawer);
		} finally {
			if (haveLineStyle)
				shapeDrawer.popLineStyle();
			if (localColor != null)
				shapeDrawer.popColor();
		}
	}

	/**
	 * The drawer implementation: Just fill.
	 *
	 * @param shapeDrawer The {@link ShapeDrawer}.
	 */
	@Override
	public void drawFilled(@NotNull ShapeDrawer shapeDrawer) {
		if (CARE_FOR_LAYER_VISIBILITY && isLeaf()) {
			final AcLayer layer = getLayer();
			if (layer != null && !layer.getVisibility().isRendered())
				return;
		}
		// No line style is pushed here, because only stroking uses it.
		final Color localColor = getColor();
		if (localColor != null)
			shapeDrawer.pushColor(localColor);
		try {
			fill(shapeDrawer);
		} finally {
			if (localColor != null)
				shapeDrawer.popColor();
		}
	}

    /**
     * The drawer implementation.
     *
     * @param shapeDrawer The {@link ShapeDrawer}.
     */
    @Override
    public void draw(@NotNull ShapeDrawer shapeDrawer) {
	    // While doDraw runs, the entity is on the drawer's entity stack, so a drawer can tell
	    // which entity the drawn geometry belongs to. endEntity is in finally so the stack stays
	    // balanced.
	    if (entity != null)
		    shapeDrawer.startEntity(entity);
	    try {
		    doDraw(shapeDrawer);
	    } finally {
		    if (entity != null)
			    shapeDrawer.endEntity(entity);
	    }
    }

    /**
     * The drawer implementation.
     *
     * @param shapeDrawer The {@link ShapeDrawer}.
     */
    protected void doDraw(@NotNull ShapeDrawer shapeDrawer) {
	    // Exactly one mode is drawn, filled or stroked, never both.
	    if (isFilled())
			drawFilled(shapeDrawer);
		else
			drawStroked(shapeDrawer);
	}

	/**
	 * Gets the provisory solution: The basic {@link AcEntity} of this rich shape.
	 *
	 * @return <code>AcEntity</code> the provisory solution
	 * @see #entity
	 */
	@Override
	@Nullable
	public AcEntity<?> getEntity() {
		return entity;
	}

	/**
	 * Sets the provisory solution: The basic {@link AcEntity} of this rich shape.
	 *
	 * @param newEntity The <code>AcEntity</code> to set
	 * @see #entity
	 */
	void setEntity(@Nullable AcEntity<?> newEntity) {
		entity = newEntity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AcLayer getLayer() {
		return layer;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setLayer(AcLayer layer) {
		this.layer = layer;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public LineStyle getLineStyle() {
		return lineStyle;
	}

	/**
	 * Set the line style.
	 *
	 * @param lineStyle The line style to set.
	 */
	void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	/**
	 * Get a change listener.
	 *
	 * @return The {@link ShapeChangeListener}.
	 */
	@Nullable
	public ShapeChangeListener getShapeChangeListener() {
		return shapeChangeListener;
	}

	/**
	 * Add a listener to the shape.
	 *
	 * @param listener The {@link ShapeChangeListener} to add.
	 */
	public void addShapeChangeListener(@NotNull ShapeChangeListener listener) {
		// The listener field holds nothing, a single listener, or a ShapeChangeDistributor. The
		// first listener is stored directly. The second one wraps both in a distributor.
		if (shapeChangeListener == null) {
			shapeChangeListener = listener;
		} else {
			if (shapeChangeListener instanceof ShapeChangeDistributor) {
				((ShapeChangeDistributor)shapeChangeListener).add(listener);
			} else {
				// keep the already registered listener next to the new one
				final ShapeChangeDistributor distributor = new ShapeChangeDistributor(shapeChangeListener);
				distributor.add(listener);
				shapeChangeListener = distributor;
			}
		}
	}

	/**
	 * Notify listeners that we have changed.
	 */
	protected void shapeChanged() {
		if (shapeChangeListener != null)
			shapeChangeListener.shapeChanged(this);
	}

	/**
	 * I have changed.
	 *
	 * @param shape The sender of the event.
	 */
	@Override
	public void shapeChanged(@NotNull RichShape shape) {
		// Forwards a change from another shape to our own listeners, so shapes can be chained.
		shapeChanged();
	}

	/**
	 * Remove a listener.
	 *
	 * @param listener The {@link ShapeChangeListener} to remove.
	 */
	public boolean removeShapeChangeListener(@NotNull ShapeChangeListener listener) {
		boolean removed = false;
		if (shapeChangeListener != null) {
			// A direct match clears the field. Otherwise only a distributor is searched, and
			// reduce() replaces it with its result. Returns false when nothing is registered or
			// the listener is unknown.
			if (shapeChangeListener.equals(listener)) {
				shapeChangeListener = null;
				removed = true;
			} else {
				if (shapeChangeListener instanceof ShapeChangeDistributor) {
					final ShapeChangeDistributor distributor = (ShapeChangeDistributor)shapeChangeListener;
					removed = distributor.remove(listener);
					shapeChangeListener = distributor.reduce();
				}
			}
		}
		return removed;
	}

	@Nullable
	@Override
	public Rectangle2D getVisibleBounds() {
		// Returns null for a hidden leaf, so hidden shapes add nothing to visible bounds.
		if (CARE_FOR_LAYER_VISIBILITY && isLeaf()) {
			final AcLayer layer = getLayer();
			if (layer != null && !layer.getVisibility().isRendered())
				return null;
		}
		return getBounds2D();
	}

}
