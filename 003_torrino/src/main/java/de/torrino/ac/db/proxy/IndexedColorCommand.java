/*
 * Holds one color that later drawing uses. The stream constructor reads an indexed color and then
 * skips padding, while the protected constructor takes a ready color so that subclasses can read
 * it another way. draw sets the display's current color.
 */
package de.torrino.ac.db.proxy;

import de.torrino.ac.db.AcColor;
import de.torrino.annotation.NotNull;

import java.io.PrintStream;

@SuppressWarnings("WeakerAccess")
public class IndexedColorCommand extends AbstractBasicProxyCommand
{
  static final int ID               = 14;

  @NotNull
  private final AcColor color;


  protected IndexedColorCommand(@NotNull final AcColor color)
  {
    this.color = color;
  }

  IndexedColorCommand(@NotNull final ProxyGraphics graphics)
  {
    this(graphics.readIndexedColor());
    // Padding is consumed only on this path, after the index read, which leaves the stream
    // positioned for the next command.
    graphics.pad();
  }

  @NotNull
  public AcColor getColor()
  {
    return color;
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
    return "ACI Color";
  }

  @Override
  public void draw(@NotNull final ProxyGraphicsDisplay display)
  {
    display.setColor(color);
  }

  @SuppressWarnings("RedundantStringFormatCall")
  @Override
  protected void dumpData(@NotNull final PrintStream stream, @NotNull final String indent)
  {
    stream.printf("%s%20s: %s\n", indent, "color", color);
  }
}
