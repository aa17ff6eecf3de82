package unnamed;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.PathBuilder;

/**
 * The geometry of a situation in which all points on the circumference of a circle are at the same distance from a
 * center point.
 */
public class CircleGeometry
{
  // region Members

  /**
   * The center point of the circle.
   */
  protected final Point2 center;

  /**
   * The radius of the circle.
   */
  protected final double radius;

  /**
   * The normal (perpendicular) direction of the circle's plane.
   */
  protected final Vec3 normal;

  // endregion
  // region Constructor

  /**
   * Creates an instance from center point, radius and normal direction.
   *
   * @param center the center point of the circle
   * @param radius the circle radius
   * @param normal the normal (vector orthogonal to the circle plane) of the circle
   */
  public CircleGeometry(Point2 center, double radius, Vec3 normal)
  {
    // Center and normal are copied, so later changes to the arguments do not affect the geometry.
    this.center = center.getCopy();
    this.radius = radius;
    this.normal = normal.getCopy();
  }

  // endregion
  // region Methods

  /**
   * Returns the circle center point.
   *
   * @return the center point
   */
  public Point2 getCenter()
  {
    return center;
  }

  /**
   * Returns the circle radius.
   *
   * @return the radius
   */
  public double getRadius()
  {
    return radius;
  }

  /**
   * Returns the circle's normal.
   *
   * @return the normal vector (perpendicular to the circle plane)
   */
  public Vec3 getNormal()
  {
    return normal;
  }

  /**
   * Generates a path approximating the curve by lineTo() and close() commands.
   *
   * @param segments the number of line segments to replace a complete rotation
   * @return the curve path
   */
  public PathBuilder tessellate(int segments)
  {
    // Points lie in a local plane around the origin; getTransform maps them into place.
    final PathBuilder path = new PathBuilder(segments);
    // The segment count must be positive; for example 4 segments give a step of π/2 and points at
    // 0, 90, 180 and 270 degrees.
    final double step = 2 * Math.PI / segments;
    for (int i = 0; i < segments; i++)
    {
      final double currentRadians = i * step;
      path.addCoordinate(radius * Math.cos(currentRadians), radius * Math.sin(currentRadians));
    }
    // The start point is not repeated, and close() joins the last point back to it.
    path.close();
    return path;
  }

  /**
   * Returns a transformation mapping the circle from the x-y-plane to its position and orientation in space.
   *
   * @return the transformation
   */
  public Transform3D getTransform()
  {
    // The transform first applies the orientation of the normal and then translates to the center.
    return Transforms.translation3DOf((Coords3D) center).multiply(AcadEntity.zeroElevationTransform(normal));
  }

  // endregion
}
