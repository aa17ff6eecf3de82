/*
 * Reads a line type reference from the graphics stream and, when drawn, sets it on the display.
 * The stored value may be null and is forwarded without any check.
 */
package de.torrino.ac.db.proxy;

import de.torrino.ac.db.AcLineType;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.PrintStream;

@SuppressWarnings("WeakerAccess")
public class LineTypeCommand extends AbstractBasicProxyCommand
{
  static final int ID               = 18;
  
  @Nullable
  private final AcLineType lineType;

  LineTypeCommand(@NotNull final ProxyGraphics graphics)
  {
    // A null line type is neither replaced nor skipped: draw still calls setLineType with it, and
    // dumpData prints null.
    lineType = graphics.readLineType();
  }

  @Override
  public int getID()
  {
    return ID;
  }

  @Override
  @NotNull
  public String getName()
  {
    return "Line Type";
  }

  @Override
  public void draw(@NotNull final ProxyGraphicsDisplay display)
  {
    display.setLineType(lineType);
  }

  @SuppressWarnings("RedundantStringFormatCall")
  @Override
  protected void dumpData(@NotNull final PrintStream stream, @NotNull final String indent)
  {
   stream.printf("%s%20s: %s\n", indent, "line type", lineType);
  }
}
