/*
 * Reads two points from the graphics stream into a bounding box and, when drawn, hands that box to
 * the display as its extents.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.VariableBounds3D;

import java.io.PrintStream;

@SuppressWarnings("WeakerAccess")
public class ExtentsCommand extends AbstractBasicProxyCommand
{
  static final int ID               = 1;

  @NotNull
  private final VariableBounds3D bounds = new BoundingBox3D();
  
  ExtentsCommand(@NotNull final ProxyGraphics graphics)
  {
    // Both points are added to the same box, so the bounds come from the two reads together and
    // not from either point alone.
    bounds.add(graphics.readPoint3D());
    bounds.add(graphics.readPoint3D());
  }

  @NotNull
  public Bounds3D getBounds()
  {
    // Returns the stored bounds object itself, not a copy, typed as the read-only Bounds3D.
    return bounds;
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
    return "Extents";
  }

  @Override
  public void draw(@NotNull final ProxyGraphicsDisplay display)
  {
    display.setExtents(bounds);
  }

  @SuppressWarnings("RedundantStringFormatCall")
  @Override
  protected void dumpData(@NotNull final PrintStream stream, @NotNull final String indent)
  {
   stream.printf("%s%20s: %s\n", indent, "bounds", bounds);
  }
}
