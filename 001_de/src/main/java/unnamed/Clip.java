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
		final Point3 min = getMin();
		final Point3 max = getMax();
		return new Point32(max.getX() - min.getX(), max.getY() - min.getY(), max.getZ() - min.getZ());
	}

	/** Same as {@link #isValid()}. */
	default boolean isDone() { return isValid(); }

	/** Same as {@link #isValid()}. */
	default boolean isDefined() { return isValid(); }

	/** Same as {@link #isValid()}. */
	default boolean hasBounds() { return isValid(); }

	/** Same as {@link #isValid()}. */
	default boolean hasPoints() { return isValid(); }

	/** Same as {@link #isValid()}. */
	default boolean isNonEmpty() { return isValid(); }

	/** Same as {@link #isValid()}. */
	default boolean isVisible() { return isValid(); }

	/** @return {@code true} while the box holds no point. */
	default boolean isEmpty() { return !isValid(); }

	/** Same as {@link #getMin()}. */
	default Point3 getStart() { return getMin(); }

	/** Same as {@link #getMax()}. */
	default Point3 getEnd() { return getMax(); }

	/** Same as {@link #getMin()}. */
	default Point3 getFirst() { return getMin(); }

	/** Same as {@link #getMax()}. */
	default Point3 getSecond() { return getMax(); }

	/** Same as {@link #getMin()}. */
	default Point3 getFirstPoint() { return getMin(); }

	/** Same as {@link #getMax()}. */
	default Point3 getLastPoint() { return getMax(); }

	/** Same as {@link #getMin()}. */
	default Point3 getOrigin() { return getMin(); }

	/** Same as {@link #getCenter()}. */
	default Point3 getMiddle() { return getCenter(); }

	/** Same as {@link #getSize()}. */
	default Point32 getExtent() { return getSize(); }
}
