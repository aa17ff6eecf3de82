/*
 * Reads a layer reference from the graphics stream and, when drawn, makes it the display's current
 * layer. The stored layer may be null and is passed on as it is.
 */
package de.torrino.ac.db.proxy;

import de.torrino.ac.db.AcLayer;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.PrintStream;

@SuppressWarnings("WeakerAccess")
public class LayerCommand extends AbstractBasicProxyCommand
{
  static final int ID               = 16;
  
  @Nullable
  private final AcLayer layer;

  public LayerCommand(@NotNull final ProxyGraphics graphics)
  {
    // A null result from readLayer is kept: draw forwards it to setLayer unchanged, and dumpData
    // prints it as null.
    layer = graphics.readLayer();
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
    return "Layer";
  }

  @Override
  public void draw(@NotNull final ProxyGraphicsDisplay display)
  {
    display.setLayer(layer);
  }

  @SuppressWarnings("RedundantStringFormatCall")
  @Override
  protected void dumpData(@NotNull final PrintStream stream, @NotNull final String indent)
  {
   stream.printf("%s%20s: %s\n", indent, "layer", layer);
  }
}
