package unnamed;

import java.io.PrintStream;

/**
 * Record toggling fill mode, read as a single boolean.
 */
public class FillEntity extends DumpableRecord
{
  // region Members

  private final boolean filled;

  // endregion
  // region Constructor

  FillEntity(ProxyReader reader)
  {
    filled = reader.readBoolean();
  }

  // endregion
  // region Overrides from Command

  @Override
  public int getTypeCode() { return 20; }

  @Override
  public String getName()
  {
    return "Fill";
  }

  // endregion

  // region Overrides

  @Override
  public void accept(EntityVisitor visitor)
  {
    visitor.visit(filled);
  }

  @Override
  protected void dumpDetails(PrintStream stream, String indent)
  {
    stream.printf("%s%20s: %s\n", indent, "filled", filled);
  }

  // endregion
}
