/*
 * Reads a line type record from the proxy stream and hands it to visitors.
 */
package unnamed;

import de.torrino.ac.database.LinetypeTableRecord;

import java.io.PrintStream;

public class LineTypeEntity extends DumpableRecord
{
  // region Members

  private final LinetypeTableRecord lineType;

  // endregion
  // region Constructor

  LineTypeEntity(ProxyReader reader)
  {
    this.lineType = reader.readLineType();
  }

  // endregion
  // region Overrides from Command
  @Override
  public int getTypeCode() { return 18; }

  @Override
  public String getName()
  {
    return "Line Type";
  }

  // endregion

  // region Overrides

  @Override
  public void accept(EntityVisitor visitor)
  {
    visitor.visit(lineType);
  }

  @Override
  protected void dumpDetails(PrintStream stream, String indent)
  {
    stream.printf("%s%20s: %s\n", indent, "line type", lineType);
  }

  // endregion
}
