package unnamed;

/**
 * Read access to an axis-parallel 3D box, for example the extent of some drawing content or the
 * area a clip keeps. A box holding no point at all is invalid; its corners must not be asked for.
 */
public interface Clip {

	/** A box holding no point. */
	Clip EMPTY = new BoundingBoxImpl();

	/**
	 * @return {@code true} once the box holds at least one point.
	 */
	boolean isValid();

	/**
	 * @return the corner with the smallest coordinates.
	 */
	Point3 getMin();

	/**
	 * @return the corner with the largest coordinates.
	 */
	Point3 getMax();

	/**
	 * @return the point halfway between the two corners; for min (0,0,0) and max (4,2,0) it is
	 *         (2,1,0).
	 */
	default Point3 getCenter() {
		// Requires a valid box, since the corners of an empty box must not be asked for.
		final Point3 min = getMin();
		final Point3 max = getMax();
		return new Point3(0.5 * (min.getX() + max.getX()),
				0.5 * (min.getY() + max.getY()),
				0.5 * (min.getZ() + max.getZ()));
	}

	/**
	 * @return the vector from the minimal to the maximal corner.
	 */
	default Point32 getSize() {
		// Requires a valid box; for min (1,1,0) and max (4,3,2) the size is (3,2,2).
		final Point3 min = getMin();
		final Point3 max = getMax();
		// Each component is max minus min, so it is never negative as long as min holds the
		// smaller coordinates.
		return new Point32(max.getX() - min.getX(), max.getY() - min.getY(), max.getZ() - min.getZ());
	}

	/** Same as {@link #isValid()}. */
	default boolean isDone() { return isValid(); }

	/** @return {@code true} while the box holds no point. */
	default boolean isEmpty() { return !isValid(); }
}
