package de.torrino.ac.model.standard.spatial;

import java.awt.geom.Rectangle2D;

/**
 * Spatial drawing target with known bounds.
 *
 */
public interface BoundedDrawTarget extends StatefulDrawTarget {

	/**
	 * Finish the drawing.
	 */
	void finish();

	/**
	 * @return <code>true</code> if the drawing is complete
	 */
	boolean isComplete();

	/**
	 * @return the bounds of the drawing
	 */
	Rectangle2D getBounds();

}
