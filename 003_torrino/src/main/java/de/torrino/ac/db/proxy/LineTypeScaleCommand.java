/*
 * Reads one double from the graphics stream as a line type scale and applies it to the display
 * when drawn. The value is neither checked nor clamped, so zero or negative scales pass through
 * unchanged.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;

import java.io.PrintStream;

@SuppressWarnings("WeakerAccess")
public class LineTypeScaleCommand extends AbstractBasicProxyCommand
{
  static final int ID               = 24;
  
  private final double scale;

  LineTypeScaleCommand(@NotNull final ProxyGraphics graphics)
  {
    scale = graphics.readDouble();
  }

  /**
   * Returns the raw double exactly as it was read.
   */
  public double getScale()
  {
    return scale;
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
    return "Line Type Scale";
  }

  @Override
  public void draw(@NotNull final ProxyGraphicsDisplay display)
  {
    display.setLineTypeScale(scale);
  }

  @SuppressWarnings("RedundantStringFormatCall")
  @Override
  protected void dumpData(@NotNull final PrintStream stream, @NotNull final String indent)
  {
   stream.printf("%s%20s: %s\n", indent, "scale", scale);
  }
}
