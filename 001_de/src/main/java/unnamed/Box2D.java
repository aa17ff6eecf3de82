package unnamed;

/**
 * Read access to an axis-parallel 2D box, for example the outline of laid out text. A box holding
 * no point is not closed; its corners must not be asked for.
 */
public interface Box2D {

	/** A box holding no point. */
	Box2D EMPTY = new BoundingBox2D();

	/**
	 * @return {@code true}, if the box holds at least one point.
	 */
	boolean isClosed();

	/**
	 * @return the corner with the smallest coordinates.
	 */
	ModelEvent getMin();

	/**
	 * @return the corner with the largest coordinates.
	 */
	ModelEvent getMax();

	/**
	 * @return the center point of the box.
	 */
	ModelEvent getCenter();

	/**
	 * @return the middle of the lower edge.
	 */
	default ModelEvent getBottomPoint() {
		// Uses the smallest y as the lower edge, so the box must be closed.
		return new AwtPoint2D(getCenter().getX(), getMin().getY());
	}

	/**
	 * @return the center of the box.
	 */
	default ModelEvent getMiddlePoint() {
		// Asks for the center twice, so both coordinates come from the same box state only if
		// nothing changes it in between.
		return new AwtPoint2D(getCenter().getX(), getCenter().getY());
	}

	/**
	 * @return the middle of the upper edge.
	 */
	default ModelEvent getTopPoint() {
		// Uses the largest y as the upper edge; a box that is not closed must not be asked.
		return new AwtPoint2D(getCenter().getX(), getMax().getY());
	}
}
