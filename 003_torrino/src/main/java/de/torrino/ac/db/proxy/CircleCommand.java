/*
 * Reads one circle from the proxy graphics stream when constructed: a center point, then a radius,
 * then a normal vector. The three values never change afterwards. draw hands the display a
 * Circle3D built from them, and dumpData prints each value on its own line.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.io.PrintStream;

@SuppressWarnings("WeakerAccess")
public class CircleCommand extends AbstractBasicProxyCommand
{
  static int ID               = 2;
  
  @NotNull
  private final IPoint3D center;
  private final double radius;
  @NotNull
  private final IVector3D normal;

  CircleCommand(@NotNull final ProxyGraphics graphics)
  {
    // The three reads must stay in this order because each one consumes the next value from the
    // shared graphics stream, so swapping them would misread the fields.
    center = graphics.readPoint3D();
    radius = graphics.readDouble();
    normal = graphics.readVector3D();
  }

  @NotNull
  public IPoint3D getCenter()
  {
    return center;
  }

  public double getRadius()
  {
    return radius;
  }

  @NotNull
  public IVector3D getNormal()
  {
    return normal;
  }

  @NotNull
  public Circle3D toCircle3D()
  {
    return new Circle3D(center, radius, normal);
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
    return "Circle";
  }

  @Override
  public void draw(@NotNull final ProxyGraphicsDisplay display)
  {
    display.drawCircle(toCircle3D());
  }

  @SuppressWarnings("RedundantStringFormatCall")
  @Override
  protected void dumpData(@NotNull final PrintStream stream, @NotNull final String indent)
  {
    stream.printf("%s%20s: %s\n", indent, "center", center);
    stream.printf("%s%20s: %s\n", indent, "radius", radius);
    stream.printf("%s%20s: %s\n", indent, "normal", normal);
  }
}
