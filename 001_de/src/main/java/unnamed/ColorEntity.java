/*
 * Holds one colour for the proxy graphics, read from the stream or passed in by a subclass, and
 * hands it to visitors.
 */
package unnamed;

import de.torrino.ac.database.Colour;

import java.io.PrintStream;

public class ColorEntity extends DumpableRecord
{
  // region Members

  private final Colour color;

  // endregion
  // region Constructor

  protected ColorEntity(Colour color)
  {
    // Used by ExtendedColorEntity, which skips the alignment step done by the reader constructor.
    this.color = color;
  }

  ColorEntity(ProxyReader reader)
  {
    this(reader.readColor());
    // Realigns the stream position after the colour, before the next record is read.
    reader.alignPosition();
  }

  // endregion
  // region Overrides from Command
  @Override
  public int getTypeCode() { return 14; }

  @Override
  public String getName()
  {
    return "ACI Color";
  }

// endregion

  // region Overrides

  @Override
  public void accept(EntityVisitor visitor)
  {
    visitor.visit(color);
  }

  @Override
  protected void dumpDetails(PrintStream stream, String indent)
  {
    stream.printf("%s%20s: %s\n", indent, "color", color);
  }

  // endregion
}
