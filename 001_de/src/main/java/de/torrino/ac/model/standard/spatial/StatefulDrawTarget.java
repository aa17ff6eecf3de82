package de.torrino.ac.model.standard.spatial;

import java.awt.geom.Rectangle2D;

import unnamed.Transform3D;

/**
 * A spatial target that retains additional drawing state.
 *
 */
public interface StatefulDrawTarget extends SpatialPainter {

	/**
	 * Push a new transform to apply to all further operations.
	 * This method usually is paired with a {@link #popTransform() pop}
	 * operation.
	 * @param transform added transform
	 */
	void pushTransform(Transform3D transform);

	/**
	 * Pops a transform previously {@link #pushTransform(Transform3D) pushed}.
	 */
	void popTransform();

	/**
	 * @return the current transform
	 */
	Transform3D getTransform();

	/**
	 * @return depth
	 */
	int getAcceptedCount();

	/**
	 * Adjust depth
	 * @param newDepth new depth
	 */
	void setReduceFactor(int newDepth);

	/**
	 * Whether drawing on this target is enabled.
	 */
	boolean isPassthrough();

	void setPassthrough(boolean enabled);

	/**
	 * Set a new delegate.
	 * @param delegate the delegate
	 */
	void setDelegate(SpatialPainter delegate);

	/**
	 * @return the current extent
	 */
	Rectangle2D getExtent();

	/**
	 * @return the weight with the current transform applied
	 */
	double getWeight();

	/**
	 * Wrap a delegate.
	 * @param delegate the delegate object
	 * @return a new target drawing on the delegate
	 */
	StatefulDrawTarget wrap(SpatialPainter delegate);

}
