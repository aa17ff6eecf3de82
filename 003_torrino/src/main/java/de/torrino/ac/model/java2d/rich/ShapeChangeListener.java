package de.torrino.ac.model.java2d.rich;

import de.torrino.annotation.NotNull;

/**
 * Interface implemented by classes interested in response to
 * changes of {@link RichShape} instances
 */
public interface ShapeChangeListener
{

	/**
	 * Called when the given shape changed
	 */
	void shapeChanged(@NotNull RichShape source);
}
