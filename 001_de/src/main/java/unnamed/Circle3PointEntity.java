/*
 * Reads three points from the proxy stream and turns them into the circle through all three.
 * computeCircle finds the plane normal from the points, maps them into that plane, solves for the
 * circumcenter there and maps the center back to world coordinates. Arc3PointEntity extends this
 * class and reuses the same points and computeCircle.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.database.AcadEntity;
import de.torrino.util.debug.Debug;

import java.io.PrintStream;

public class Circle3PointEntity extends DumpableRecord
{
  // region Members

  private final Point2 point1;
  private final Point2 point2;
  private final Point2 point3;

  // endregion
  // region Constructor

  Circle3PointEntity(ProxyReader reader)
  {
    // The points are read in stream order as first, second and third.
    point1 = reader.readVector3();
    point2 = reader.readVector3();
    point3 = reader.readVector3();
  }

  // endregion
  // region Accessors

  public Point2 getPoint1()
  {
    return point1;
  }

  public Point2 getPoint2()
  {
    return point2;
  }

  public Point2 getPoint3()
  {
    return point3;
  }

  // endregion
  // region Other methods

  public static CircleGeometry computeCircle(Point2 point1, Point2 point2, Point2 point3)
  {
    // Cross product of the two edges; collinear or repeated points give a zero vector, so the
    // normalized normal is not finite.
    final Vec3 normal = point1.vectorTo(point2).cross(point2.vectorTo(point3)).normalize();
    if (!normal.isFinite())
    {
      Debug.message("Invalid normal for %0, %1, %2!", point1, point2, point3);
      // Throws instead of returning a circle with an undefined center.
      throw new AcRuntimeException("Cannot calculate circle normal!");
    }
    // toPlane maps world points into the circle's plane and toWorld maps the computed center back.
    final Transform3D toWorld = AcadEntity.createTransform(normal, 0.0);
    final Transform3D toPlane = AcadEntity.createPlaneTransform(normal, 0.0);
    final Point2 point1InPlane = toPlane.transform(point1);
    final Point2 point2InPlane = toPlane.transform(point2);
    final Point2 point3InPlane = toPlane.transform(point3);
    final double l1 = Transforms.squaredLength(point1InPlane);
    final double l2 = Transforms.squaredLength(point2InPlane);
    final double l3 = Transforms.squaredLength(point3InPlane);
    final double l1minusL2 = l1 - l2;
    final double l1minusL3 = l1 - l3;
    // The denominator of the circumcenter formula is zero exactly when the in-plane points are
    // collinear. Example: (1,0), (0,1), (−1,0) give m = 2·(1 + 1 + 0) = 4.
    final double m =
      2 * (point1InPlane.getX() * point2InPlane.getY() - point1InPlane.getY() * point2InPlane.getX() +
        (point2InPlane.getX() * point3InPlane.getY() - point2InPlane.getY() * point3InPlane.getX()) +
        (point3InPlane.getX() * point1InPlane.getY() - point3InPlane.getY() * point1InPlane.getX()));

    // With the example points, the squared lengths are all 1, so both differences are 0 and the
    // center is (0,0); the radius is then 1.
    final double centerX = ((point1InPlane.getY() - point3InPlane.getY()) * l1minusL2 - (point1InPlane.getY() - point2InPlane.getY()) * l1minusL3) / m;
    final double centerY = ((point1InPlane.getX() - point3InPlane.getX()) * l1minusL2 - (point1InPlane.getX() - point2InPlane.getX()) * l1minusL3) / -m;
    final double radius = Math.sqrt(Transforms.square(point1InPlane.getX() - centerX) + Transforms.square(point1InPlane.getY() - centerY));
    // Keeps point1's in-plane z, which all three points share in the plane transform.
    final Point3 center = toWorld.transform(new Point3(centerX, centerY, point1InPlane.getZ()));
    return new CircleGeometry(center, radius, normal);
  }

  public CircleGeometry toCircle()
  {
    return computeCircle(point1, point2, point3);
  }

  // endregion
  // region Overrides from Command

  @Override
  public int getTypeCode() { return 3; }

  @Override
  public String getName()
  {
    return "Circle 3 Point";
  }

  // endregion
  // region Overrides

  @Override
  public void accept(EntityVisitor visitor)
  {
    visitor.visit(toCircle());
  }

  @Override
  protected void dumpDetails(PrintStream stream, String indent)
  {
    stream.printf("%s%20s: %s\n", indent, "point 1", point1);
    stream.printf("%s%20s: %s\n", indent, "point 2", point2);
    stream.printf("%s%20s: %s\n", indent, "point 3", point3);
  }

  // endregion
}
