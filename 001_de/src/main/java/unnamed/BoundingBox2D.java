package unnamed;

/**
 * Holder of a mutable 2D bounding box.
 */
public class BoundingBox2D implements PathBuilder, Box2D {

	/** The minimal corner. */
	private AwtPoint2D min;

	/** The maximal corner. */
	private AwtPoint2D max;

	/**
	 * Creates an uninitialized box.
	 */
	public BoundingBox2D() {
	}

	/**
	 * Extract box from a closed region.
	 * @param r a shape to extract bounds from.
	 */
	public BoundingBox2D(final Box2D r) {
		// An open shape leaves both corners null, so later getters throw InvalidBoundsError until
		// extend is called.
		if (r.isClosed()) {
			// New corner objects are made so that extend and translate change the box's own
			// points, not the objects r returned.
			min = new AwtPoint2D(r.getMin());
			max = new AwtPoint2D(r.getMax());
		}
	}

	/**
	 * @return a min value.
	 */
	public ModelEvent getMin() {
		// A null min means no point or closed region has been added yet.
		if ( min == null ) throw new InvalidBoundsError();
		return min.immutableView();
	}

	/**
	 * @return a max value.
	 */
	public ModelEvent getMax() {
		if ( max == null ) throw new InvalidBoundsError();
		return max.immutableView();
	}

	/**
	 * @return a center point of this box.
	 */
	public ModelEvent getCenter() {
		if(!isClosed()) {
			throw new InvalidBoundsError();
		}
		// The average of the corners. For min (0,0) and max (4,2) the center is (2,1).
		return new Point22((max.x + min.x) * 0.5, (max.y + min.y) * 0.5);
	}

	/**
	 * @return a size vector.
	 */
	public Vector2D getSize() {
		if(!isClosed()) {
			throw new InvalidBoundsError();
		}
		return max.differenceTo(min);
	}

	/**
	 * Extends (or creates) the box by a point.
	 * @param x coordinate of a point.
	 * @param y coordinate of a point.
	 */
	public void extend(double x, double y) {
		if ( min != null ) {
			// else-if is enough: since min never exceeds max, one coordinate cannot be both above
			// max and below min.
			if ( x > max.x ) {
				max.x = x;
			} else if ( x < min.x ) {
				min.x = x;
			}

			if ( y > max.y ) {
				max.y = y;
			} else if ( y < min.y ) {
				min.y = y;
			}
		} else {
			// Two separate objects are needed. A shared one would make min and max move together.
			min = new AwtPoint2D(x, y);
			max = new AwtPoint2D(x, y);
		}
	}

	/**
	 * Extends box by a point.
	 * @param p a point.
	 */
	public void addPoint(final ModelEvent p) {
		extend(p.getX(), p.getY());
	}

	/**
	 * Extends by some other region.
	 * @param r a region to grow by.
	 */
	public void extend(final Box2D r) {
		// Open regions contribute nothing and do not initialize the box.
		if(r.isClosed()) {
			ModelEvent rMin = r.getMin();
			ModelEvent rMax = r.getMax();
			if (min != null) {
				if (rMax.getX() > max.x) {
					max.x = rMax.getX();
				}
				if (rMin.getX() < min.x) {
					min.x = rMin.getX();
				}
				if (rMax.getY() > max.y) {
					max.y = rMax.getY();
				}
				if (rMin.getY() < min.y) {
					min.y = rMin.getY();
				}
			} else {
				min = new AwtPoint2D(rMin);
				max = new AwtPoint2D(rMax);
			}
		}
	}

	/**
	 * @return {@code true}, if the box exists.
	 */
	public boolean isClosed() {
		// min and max are always assigned together, so checking min alone is sufficient.
		return min != null;
	}

	/**
	 * Translates the box by the specified offset.
	 * @param dx offset.
	 * @param dy offset.
	 */
	public void translate(final double dx, final double dy) {
		// On an empty box this does nothing, instead of throwing.
		if ( isClosed() ) {
			min.translate(dx, dy);
			max.translate(dx, dy);
		}
	}

	@Override
	public String toString() {
		return isClosed()
				? "{BoundingBox2D: min=" + min + " max=" + max + "}"
				: "{BoundingBox2D: <INVALID>}";
	}
}
