package de.torrino.ac.model.java2d.rich;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.awt.geom.AffineTransform;

/**
 * Used to collect {@link RichShape}s into a data container
 */
public interface RichShapeCollector
{
	/**
	 * RichShapeGroup calls popFrame in a finally block, so each push is matched by one pop even
	 * when a child throws.
	 */
	void pushFrame(@NotNull RichShape richShape, @Nullable AffineTransform transform);

	void popFrame();

	void addShape(@NotNull AbstractBasicRichShape shape);
}
