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
}
