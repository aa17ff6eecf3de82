package de.torrino.ac.model.java2d.rich;

import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.LayeredObject;
import de.torrino.ac.db.LineStyle;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Shape that contains additional information relevant for
 * drawing/vectorizing AC files
 */
public interface RichShape extends DrawableShape, LayeredObject, ShapeChangeListener
{
	@Nullable
	Color getColor();

	@Nullable
	AcEntity<?> getEntity();

	@Nullable
	LineStyle getLineStyle();

	/**
	 * Returns whether this shape represents a single shape.
	 * To collect all leaf shapes, use {@link #collectTo(RichShapeCollector)}.
	 *
	 * @return <tt>true</tt> when this shape represents a leaf node.
	 *         result is deterministic and doesn't change.
	 */
	boolean isLeaf();

	/**
	 * Each shown implementation returns a new shape and leaves the receiver as it was.
	 */
	@NotNull
	RichShape createTransformedCopy(@Nullable AffineTransform transform);

	/**
	 * Leaf shapes hand themselves to addShape; groups wrap their children in pushFrame and
	 * popFrame.
	 */
	void collectTo(@NotNull RichShapeCollector collector);

	void minimizeMemoryUsage();

	@Nullable
	Rectangle2D getVisibleBounds();

	boolean isFilled();
}
