package de.torrino.ac.model.standard.spatial;

import java.awt.geom.Rectangle2D;

/**
 * A draw target factory provides instances of {@link StatefulDrawTarget}s.
 *
 */
public interface DrawTargetFactory {

	/**
	 * Produces a new drawing target that will paint on the provided target.
	 * @param displayHint the painter to draw on
	 * 
	 * @return a new target object
	 */
	StatefulDrawTarget wrapTarget(SpatialPainter displayHint);
	
	/**
	 * Produces a new drawing target that will paint on the provided target within the given bounds.
	 * @param displayHint the painter to draw on
	 * @param bounds the target bounds.
	 * 
	 * @return a new target object
	 */
	StatefulDrawTarget wrapTargetBounded(SpatialPainter displayHint, Rectangle2D bounds);
	
}
