package unnamed;

/**
 * Interface for an (area of the) x,y-bounding box of some shape.
 */
public interface BoundingBox extends Clip {

	void addVertex(Point2 p);

	void addPointTo(ModelEvent p);

	void addSegments(Clip pa);

	@Override
	boolean isDone();

	void cubicTo(double c1, double c2, double c3);

	/**
	 * Grows the box so that it holds the given point.
	 */
	void add(double x, double y, double z);

	/**
	 * Moves the box by the given offset; an invalid box stays as it is.
	 */
	void translate(double dx, double dy, double dz);

	/** Grows the box by a 3D point. */
	default void add(Coords3D p) { add(p.getX(), p.getY(), p.getZ()); }

	/** Grows the box by a 2D point, taken at z 0. */
	default void add(Coords2D p) { add(p.getX(), p.getY(), 0.0); }

	/** Grows the box by another box; an invalid one adds nothing. */
	default void add(Clip other) {
		if (other.isValid()) {
			add(other.getMin());
			add(other.getMax());
		}
	}

	/** Moves the box by the given vector. */
	default void translate(Coords3D offset) { translate(offset.getX(), offset.getY(), offset.getZ()); }
}
