/*
 * Reads one int marker from the graphics stream and passes it unchanged to the display when drawn.
 * No range is checked, so any int, including zero or a negative value, reaches setMarker.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;

import java.io.PrintStream;

@SuppressWarnings("WeakerAccess")
public class MarkerCommand extends AbstractBasicProxyCommand
{
  static final int ID               = 19;
  
  private final int marker;

  MarkerCommand(@NotNull final ProxyGraphics graphics)
  {
    // This single int is the whole payload of the command.
    marker = graphics.readInt();
  }

  public int getMarker()
  {
    return marker;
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
    return "Marker";
  }

  @Override
  public void draw(@NotNull final ProxyGraphicsDisplay display)
  {
    display.setMarker(marker);
  }

  @SuppressWarnings("RedundantStringFormatCall")
  @Override
  protected void dumpData(@NotNull final PrintStream stream, @NotNull final String indent)
  {
   stream.printf("%s%20s: %s\n", indent, "marker", marker);
  }
}
