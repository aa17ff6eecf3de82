package unnamed;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Extension of {@link Shape} to allow construction on the fly.
 */
public interface Contour extends Shape, Iterable<Point2D> {

	/**
	 * Vertices in path order. PathUtils turns array position i into the vertex index that edges
	 * use as a position parameter.
	 */
	Point2D[] getPoints();

	/** Removes all points from the polygon. */
	void clear();

	/** @return {@code true}, if the path is closed. */
	boolean isClosed();

	/** @return an amount of vertexes in the path. */
	int size();

	void addVertex(final WindingRule rule);

	/**
	 * Appends a vertex from raw coordinates, with no Point2D needed.
	 */
	void addCoordinates(final double x, final double y);

	void addPoint(final Point2D point);

	void addSegment(final Point3 point);

	/**
	 * @return the perimeter of the closed path or the length of the open one.
	 */
	double perimeter();

	/**
	 * @param index an index of a vertex in the path.
	 * @return a point at the given index.
	 */
	Point2D getPoint(final int index);

	/**
	 * @return a point at the start of the path.
	 */
	Point2D getFirstPoint();

	/**
	 * @return a point at the end of the path.
	 */
	Point2D getLastPoint();

	/**
	 * Checks, whether a rectangle is overlapped by any boundary line of this shape.
	 * @param rectangle a rectangle to check.
	 * @return {@code true}, if {@code rectangle} and {@code this} have common points.
	 */
	boolean intersects2(final Rectangle2D rectangle);

	/**
	 * Looks for an edge of the path at a point.
	 * @param x coordinate of a point.
	 * @param y coordinate of a point.
	 * @return non-negative index of an edge, if a point is
	 * over an edge of polygon, -1 otherwise.
	 */
	int findPointIndex(final double x, final double y);
}
