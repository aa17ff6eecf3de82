/*
 * Maps 3D points to 2D plane coordinates with `toSurface` and back with `fromSurface`, both built
 * by PlaneSurface.getMapping. isValid reports the plane's reversed flag.
 */
package unnamed;

import java.awt.geom.Point2D;

class PlaneMapping implements PointMapper {

  final Transform3D toSurface;
  final Transform3D fromSurface;
  final PlaneSurface plane;

  PlaneMapping(PlaneSurface parent, Transform3D transform, Transform3D inverse) {
    plane = parent;
    toSurface = transform;
    fromSurface = inverse;
  }

  @Override
  public Point2D toPoint2D(Coords3D point) {
    Vector3 localPoint = new Vector3(point);
    toSurface.transformInPlace(localPoint);
    // The local z, the distance from the plane, is dropped.
    return new Point2D.Double(localPoint.x, localPoint.y);
  }

  @Override
  public Vector3 fromCoords(double x, double y) {
    Vector3 globalPoint = new Vector3(x, y, 0);
    fromSurface.transformInPlace(globalPoint);
    return globalPoint;
  }

  @Override
  public boolean isValid() {
    return plane.reversed;
  }

}
