package unnamed;

/**
 * An object to add straight lines to some path.
 */
public interface PathBuilder extends Box2D {

	/**
	 * Adds a straight line to the path.
	 *
	 * @param p the end point of the line
	 */
	void addPoint(ModelEvent p);

	/**
	 * Returns whether the path is closed.
	 *
	 * @return whether the path is closed
	 */
	@Override
	boolean isClosed();
}
