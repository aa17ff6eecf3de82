package unnamed;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

/**
 * A shape which is built by writing path segments to it.
 */
public interface ShapeWriter extends Shape {

    /**
     * Returns the winding rule used to decide what is inside this shape.
     *
     * @return the winding rule
     */
    WindingRule getWindingRule();

    /**
     * Sets the winding rule used to decide what is inside this shape.
     *
     * @param windingRule the winding rule
     */
    void setWindingRule(WindingRule windingRule);

    /**
     * Starts a new subpath at the given point.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     */
    void moveTo(double x, double y);

    /**
     * Starts a new subpath at the given point.
     *
     * @param event the point
     */
    void moveTo(ModelEvent event);

    /**
     * Starts a new subpath at the given point; its z coordinate is ignored.
     *
     * @param point the point
     */
    void moveTo(Point2 point);

    /**
     * Adds a straight line from the current point to the given point.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     */
    void lineTo(double x, double y);

    /**
     * Adds a straight line from the current point to the given point.
     *
     * @param event the point
     */
    void lineTo(ModelEvent event);

    /**
     * Adds a straight line from the current point to the given point; its z coordinate is ignored.
     *
     * @param point the point
     */
    void lineTo(Point2 point);

    /**
     * Adds a quadratic curve from the current point.
     *
     * @param x1 x coordinate of the control point
     * @param y1 y coordinate of the control point
     * @param x2 x coordinate of the end point
     * @param y2 y coordinate of the end point
     */
    void quadTo(double x1, double y1, double x2, double y2);

    /**
     * Adds a cubic curve from the current point.
     *
     * @param x1 x coordinate of the first control point
     * @param y1 y coordinate of the first control point
     * @param x2 x coordinate of the second control point
     * @param y2 y coordinate of the second control point
     * @param x3 x coordinate of the end point
     * @param y3 y coordinate of the end point
     */
    void curveTo(double x1, double y1, double x2, double y2, double x3, double y3);

    /**
     * Closes the current subpath.
     */
    void closePath();

    /**
     * Appends the outline of the given shape.
     *
     * @param shape   the shape to append
     * @param connect whether its first move is turned into a line from the current point
     */
    void append(Shape shape, boolean connect);

    /**
     * Appends the segments of the given iterator.
     *
     * @param iterator the segments to append
     * @param connect  whether the first move is turned into a line from the current point
     */
    void append(PathIterator iterator, boolean connect);

    /**
     * Removes all segments.
     */
    void reset();

    /**
     * Releases unused storage.
     */
    void trimToSize();

    /**
     * Transforms all points of this shape in place.
     *
     * @param transform the transformation
     */
    void transform(AffineTransform transform);

    /**
     * Tells whether no segment was written.
     *
     * @return true if this shape holds no segment
     */
    boolean isEmpty();

    /**
     * Returns the number of stored points, control points included.
     *
     * @return the number of points
     */
    int getNumPoints();

    /**
     * Removes a move at the end which starts no segment.
     */
    void removeTrailingMove();
}
