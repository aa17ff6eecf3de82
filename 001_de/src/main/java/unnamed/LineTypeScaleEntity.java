package unnamed;

import java.io.PrintStream;

/**
 * Record holding a line type scale factor read as a single double.
 */
public class LineTypeScaleEntity extends DumpableRecord
{
  // region Members

  private final double scale;

  // endregion
  // region Constructor
  LineTypeScaleEntity(ProxyReader reader)
  {
    scale = reader.readDouble();
  }

  // endregion
  // region Overrides from Command
  @Override
  public int getTypeCode() { return 24; }

  @Override
  public String getName()
  {
    return "Line Type Scale";
  }

  // endregion

  // region Overrides

  @Override
  public void accept(EntityVisitor visitor)
  {
    visitor.visit(scale);
  }

  @Override
  protected void dumpDetails(PrintStream stream, String indent)
  {
    stream.printf("%s%20s: %s\n", indent, "scale", scale);
  }

  // endregion
}
