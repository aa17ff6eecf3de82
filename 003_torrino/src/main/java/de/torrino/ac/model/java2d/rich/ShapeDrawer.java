package de.torrino.ac.model.java2d.rich;

import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.LineStyle;
import de.torrino.annotation.NotNull;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * Generic interface that defines a number of operations that
 * are called when rich shapes are drawn
 */
public interface ShapeDrawer
{
	/**
	 * The EmptyMethod suppressions allow implementations to leave the entity, color, line style
	 * and transform callbacks empty when only geometry matters.
	 */
	@SuppressWarnings({"EmptyMethod"})
	void startEntity(@NotNull AcEntity<?> entity);

	@SuppressWarnings({"EmptyMethod"})
	void endEntity(@NotNull AcEntity<?> entity);

	@SuppressWarnings({"EmptyMethod"})
	void pushColor(@NotNull Color color);

	@SuppressWarnings({"EmptyMethod"})
	void popColor();

	@SuppressWarnings({"EmptyMethod"})
	void pushLineStyle(@NotNull LineStyle style);

	@SuppressWarnings({"EmptyMethod"})
	void popLineStyle();

	@SuppressWarnings({"EmptyMethod"})
	void pushTransform(@NotNull AffineTransform transform);

	@SuppressWarnings({"EmptyMethod"})
	void popTransform();

	/**
	 * Outlines the given shape
	 */
	void stroke(@NotNull Shape shape);

	/**
	 * Fills the given shape
	 */
	void fill(@NotNull Shape shape);
}
