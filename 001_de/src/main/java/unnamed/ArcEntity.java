/*
 * Holds an arc read from the proxy stream as the circle data from CircleEntity followed by a start
 * direction, a sweep angle and an arc type, and passes it to visitors as an ArcGeometry.
 */
package unnamed;

import java.io.PrintStream;

public class ArcEntity extends CircleEntity
{
  // region Members

  static int typeCode2 = 0x04;

  private final Vec3 startDirection;
  private final Angle sweepAngle;
  private final ArcType arcType;

  // endregion
  // region Constructor

  ArcEntity(ProxyReader reader)
  {
    // Reads center, radius and normal first; the arc fields must be read after them in this order.
    super(reader);
    startDirection = reader.readNormal();
    sweepAngle = reader.readUnitValue();
    // Open is passed as the fallback for the arc type code.
    arcType = ArcType.fromCode(reader.readInt(), ArcType.Open);
  }

  // endregion
  // region Other methods

  public ArcGeometry toArcGeometry()
  {
    // Builds a new geometry on each call from the stored fields.
    return new ArcGeometry(getCenter(), getRadius(), getNormal(), startDirection, sweepAngle, arcType);
  }

  // endregion
  // region Overrides from Command

  @Override
  public int getTypeCode() { return typeCode2; }

  @Override
  public String getName()
  {
    return "Circular Arc";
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

    stream.printf("%s%20s: %s\n", indent, "start direction", startDirection);
    stream.printf("%s%20s: %s\n", indent, "sweep angle", sweepAngle);
    stream.printf("%s%20s: %s\n", indent, "arc type", arcType);
  }

  // endregion
}
