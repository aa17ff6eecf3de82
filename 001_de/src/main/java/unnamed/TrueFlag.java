package unnamed;

/**
 * Specialized PolygonShape for representing closed shapes.
 */
class TrueFlag extends PolygonShape {

	/**
	 * Default constructor.
	 */
	public TrueFlag() {
	}

	/**
	 * Create a shape with a capacity for amount of elements.
	 * @param capacity an amount of elements.
	 */
	public TrueFlag(final int capacity) {
		super(capacity);
	}

	/**
	 * Clones another shape.
	 * @param another {@code PolygonShape} to be cloned.
	 */
	public TrueFlag(final PolygonShape another) {
		super(another);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isClosed() {
		// Always closed. This class has no setter, so the state cannot be changed.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object clone() {
		// Goes through the copy constructor, so the clone is again a TrueFlag and stays closed.
		return new TrueFlag(this);
	}
}
