package unnamed;

/**
 * A user-changeable ClosedShape implementation.
 */
class MutableFlag extends PolygonShape implements ClosableShape {

	/**
	 *  A closed property - <strong>true</strong>,
	 *  if this shape is considered as a closed region.
	 */
	private boolean value;

	/**
	 * Create a shape with a capacity for amount of elements.
	 * @param capacity an amount of elements.
	 */
	public MutableFlag(final int capacity) {
		// value keeps its default of false, so a new shape starts open.
		super(capacity);
	}

	/**
	 * Clones another shape.
	 * @param another {@code PolygonShape} to be cloned.
	 */
	public MutableFlag(final PolygonShape another) {
		super(another);
		// Copies the closed state from any PolygonShape, including ones that are always closed.
		value = another.isClosed();
	}

	/**
	 * Default constructor.
	 */
	public MutableFlag() {
		// noinspection RedundantSuperCall
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isClosed() {
		return value;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setClosed(final boolean closed) {
		value = closed;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object clone() {
		// The copy constructor carries the current closed flag into the clone.
		return new MutableFlag(this);
	}
}
