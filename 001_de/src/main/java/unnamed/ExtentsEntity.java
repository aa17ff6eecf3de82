/*
 * Reads two corner points from the proxy stream into a bounding box and hands the box to visitors.
 */
package unnamed;

import java.io.PrintStream;

public class ExtentsEntity extends DumpableRecord
{
  // region Members

  private final BoundingBox bounds;

  // endregion
  // region Constructor

  ExtentsEntity(ProxyReader reader)
  {
    // The box starts empty and is grown by each corner, so the stored points need not be in
    // min/max order.
    bounds = new BoundingBoxImpl();
    bounds.add(reader.readVector3());
    bounds.add(reader.readVector3());
  }

  // endregion
  // region Overrides from Command

  @Override
  public int getTypeCode() { return 1; }

  @Override
  public String getName()
  {
    return "Extents";
  }

  // endregion

  // region Overrides

  @Override
  public void accept(EntityVisitor visitor)
  {
    visitor.visit(bounds);
  }

  @Override
  protected void dumpDetails(PrintStream stream, String indent)
  {
    stream.printf("%s%20s: %s\n", indent, "bounds", bounds);
  }

  // endregion
}
