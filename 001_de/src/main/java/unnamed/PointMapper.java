/*
 * Maps 3D coordinates to 2D points, and parameters (u, v) back to vectors.
 */
package unnamed;

import java.awt.geom.Point2D;

public interface PointMapper {
    Point2D toPoint2D(Coords3D v);

    Vector3 fromCoords(double u, double v);

    boolean isValid();
}
