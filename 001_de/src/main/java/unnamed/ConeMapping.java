/*
 * Converts between 3D points and a 2D (axial, angle) pair on a cone. toPoint2D takes a point into
 * the cone's local frame with `surface` and returns the axial coordinate, z divided by
 * cosHalfAngle, then the atan2 angle. fromCoords runs the other way and maps back with
 * `inverseSurface`. Both negate the axial coordinate when the owning cone is reflected.
 */
package unnamed;

import java.awt.geom.Point2D;

class ConeMapping implements PointMapper {

  final Transform3D surface;
  final double cosHalfAngle;
  final double scale;
  final Transform3D inverseSurface;
  final ConeSurface cone;

  ConeMapping(ConeSurface parent, Transform3D transform, double cosAngle, double sinAngle, Transform3D inverse) {
    cone = parent;
    surface = transform;
    cosHalfAngle = cosAngle;
    scale = sinAngle;
    inverseSurface = inverse;
  }

  @Override
  public Point2D toPoint2D(Coords3D point) {
    Vector3 localPoint = new Vector3(point);
    surface.transformInPlace(localPoint);
    double x = Math.atan2(localPoint.y, localPoint.x);
    double y = localPoint.z / cosHalfAngle;
    return new Point2D.Double(cone.reflected ? -y : y, x);
  }

  @Override
  public Vector3 fromCoords(double x, double y) {
    if (cone.reflected) {
      x = -x;
    }
    // The local radius grows linearly along the axis; with scale 0.5, x 2 and cone.scale 4 it is 1
    // + 0.5 * 0.5 = 1.25.
    double radius = 1 + scale * (x / cone.scale);
    Vector3 coneCoordinates = new Vector3(radius * Math.cos(y), radius * Math.sin(y), x * cosHalfAngle);
    inverseSurface.transformInPlace(coneCoordinates);
    return coneCoordinates;
  }

  @Override
  public boolean isValid() {
    return !cone.reflected;
  }
}
