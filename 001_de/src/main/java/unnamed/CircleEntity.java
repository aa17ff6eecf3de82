/*
 * Holds a circle read from the proxy stream as center, radius and normal, and hands it to visitors
 * as a CircleGeometry. ArcEntity extends it and reads its arc fields after these three.
 */
package unnamed;

import java.io.PrintStream;

public class CircleEntity extends DumpableRecord
{
  // region Members

  static int typeCode = 0x02;

  private final Point2 center;
  private final double radius;
  private final Vec3 normal;

  // endregion
  // region Constructor

  CircleEntity(ProxyReader reader)
  {
    // The stream order is center, radius and normal; subclasses depend on it.
    center = reader.readVector3();
    radius = reader.readDouble();
    normal = reader.readNormal();
  }

  // endregion
  // region Accessors

  public Point2 getCenter()
  {
    return center;
  }

  public double getRadius()
  {
    return radius;
  }

  public Vec3 getNormal()
  {
    return normal;
  }

  public CircleGeometry toCircle()
  {
    // A new geometry on each call; the CircleGeometry constructor copies center and normal.
    return new CircleGeometry(center, radius, normal);
  }

  // endregion
  // region Overrides from Command

  @Override
  public int getTypeCode() { return typeCode; }

  @Override
  public String getName()
  {
    return "Circle";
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
    stream.printf("%s%20s: %s\n", indent, "center", center);
    stream.printf("%s%20s: %s\n", indent, "radius", radius);
    stream.printf("%s%20s: %s\n", indent, "normal", normal);
  }

  // endregion
}
