/*
 * Builds a circular arc from three points read from the proxy stream: the first point is the
 * start, the second is a point the arc passes through, and the third is the end. The three points
 * come from the superclass constructor and the arc type is read after them. createArc finds the
 * circle with computeCircle, measures each point's angle in the circle's plane and fixes the sweep
 * sign so that the arc passes through the middle point. accept and toArcGeometry recompute the
 * geometry on every call.
 */
package unnamed;

import de.torrino.ac.database.AcadEntity;

import java.io.PrintStream;

public class Arc3PointEntity extends Circle3PointEntity
{
  // region Members

  private final ArcType arcType;

  // endregion
  // region Constructor

  Arc3PointEntity(ProxyReader reader)
  {
    super(reader);
    // Reads the arc type after the three points; Open is passed as the fallback for the code.
    arcType = ArcType.fromCode(reader.readInt(), ArcType.Open);
  }

  // endregion
  // region Overrides from Command

  @Override
  public int getTypeCode() { return 5; }

  @Override
  public String getName()
  {
    return "Circular Arc 3 Point";
  }

  // endregion
  // region Other methods

  public static ArcGeometry createArc(Point2 point1, Point2 point2, Point2 point3, ArcType arcType)
  {
    final CircleGeometry circle = computeCircle(point1, point2, point3);
    final Point2 center = circle.getCenter();
    // Maps vectors into the circle's plane so that atan2 on x and y gives angles around the
    // normal.
    final Transform3D transform = AcadEntity.createPlaneTransform(circle.getNormal(), 0.0);

    final Vec3 standardPoint1 = transform.transform(point1.vectorTo(center));
    final Vec3 standardPoint2 = transform.transform(point2.vectorTo(center));
    final Vec3 standardPoint3 = transform.transform(point3.vectorTo(center));

    final double startAngle = Math.atan2(standardPoint1.getY(), standardPoint1.getX());
    final double throughAngle = Math.atan2(standardPoint2.getY(), standardPoint2.getX());
    final double endAngle = Math.atan2(standardPoint3.getY(), standardPoint3.getX());

    // Raw sweep from start to end; atan2 wrapping at ±π can give it the wrong sign for the arc
    // through the middle point.
    double sweepAngle = endAngle - startAngle;
    final double through0 = throughAngle - startAngle;
    final double bend = endAngle - throughAngle;
    if (sweepAngle > 0.0)
    {
      // When through0 and bend differ in sign, the middle point is not between start and end on
      // the raw sweep, so the sweep is moved by a full turn. Example: start 170°, through −170°,
      // end −150° give sweep −320°, through0 −340° and bend 20°; the sweep becomes 40°.
      if (through0 > 0.0 ? bend < 0.0 : bend > 0.0)
      {
        sweepAngle -= AngleUnit.FULL_CIRCLE_RADIANS;
      }
    }
    else
    {
      if (through0 > 0.0 ? bend < 0.0 : bend > 0.0)
      {
        sweepAngle += AngleUnit.FULL_CIRCLE_RADIANS;
      }
    }
    // The first point's direction from the center, in world coordinates, serves as the start direction.
    return new ArcGeometry(circle.getCenter(), circle.getRadius(), circle.getNormal(), point1.vectorTo(center), Angle.fromRadians(sweepAngle), arcType);
  }

  public ArcGeometry toArcGeometry()
  {
    return createArc(getPoint1(), getPoint2(), getPoint3(), arcType);
  }

  // endregion

  // region Overrides

  @Override
  public void accept(EntityVisitor visitor)
  {
    visitor.visit(toArcGeometry());
  }

  @Override
  protected void dumpDetails(PrintStream stream, String indent)
  {
    super.dumpDetails(stream, indent);

    stream.printf("%s%20s: %s\n", indent, "arc type", arcType);
  }

  // endregion
}
