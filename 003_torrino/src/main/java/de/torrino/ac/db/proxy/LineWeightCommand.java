/*
 * Reads a line weight from the graphics stream as a full int, but exposes it and applies it to the
 * display as a short.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;

import java.io.PrintStream;

@SuppressWarnings("WeakerAccess")
public class LineWeightCommand extends AbstractBasicProxyCommand
{
  static final int ID               = 23;
  
  private final int lineWeight;

  LineWeightCommand(@NotNull final ProxyGraphics graphics)
  {
    lineWeight = graphics.readInt();
  }

  /**
   * The cast keeps only the low 16 bits, so a value above 32767 wraps: 40000 becomes -25536.
   * dumpData prints the uncast int instead.
   */
  public short getLineWeight()
  {
    return (short)lineWeight;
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
    return "Line Weight";
  }

  @Override
  public void draw(@NotNull final ProxyGraphicsDisplay display)
  {
    display.setLineWeight((short)lineWeight);
  }

  @SuppressWarnings("RedundantStringFormatCall")
  @Override
  protected void dumpData(@NotNull final PrintStream stream, @NotNull final String indent)
  {
   stream.printf("%s%20s: %s\n", indent, "line weight", lineWeight);
  }
}
