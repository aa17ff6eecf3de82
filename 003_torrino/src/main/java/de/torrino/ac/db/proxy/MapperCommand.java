/*
 * Reads seven values from the graphics stream in a fixed order: two ints, a projection, u tiling
 * and v tiling, an auto-transform flag and a final int. Each value is exposed through a getter.
 * Drawing leaves the display untouched, so the values reach callers only through the getters and
 * dumpData.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;

import java.io.PrintStream;

@SuppressWarnings("WeakerAccess")
public class MapperCommand extends AbstractBasicProxyCommand
{
  static final int ID               = 35;

  private final int unknown1;
  private final int unknown2;
  private final int projection;
  private final int uTiling;
  private final int vTiling;
  private final boolean autoTransform;
  private final int unknown3;

  MapperCommand(@NotNull final ProxyGraphics graphics)
  {
    // Each read consumes the next value, and the boolean sits between the tiling ints and the last
    // int, so reordering these lines would misalign every field that follows.
    this.unknown1 = graphics.readInt();
    this.unknown2 = graphics.readInt();
    this.projection = graphics.readInt();
    this.uTiling = graphics.readInt();
    this.vTiling = graphics.readInt();
    this.autoTransform = graphics.readBool();
    this.unknown3 = graphics.readInt();
  }

  public int getUnknown1()
  {
    return unknown1;
  }

  public int getUnknown2()
  {
    return unknown2;
  }

  public int getProjection()
  {
    return projection;
  }

  public int getuTiling()
  {
    return uTiling;
  }

  public int getvTiling()
  {
    return vTiling;
  }

  public boolean isAutoTransform()
  {
    return autoTransform;
  }

  public int getUnknown3()
  {
    return unknown3;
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
    return "Mapper";
  }

  @Override
  public void draw(@NotNull ProxyGraphicsDisplay display)
  {
    // Nothing to draw here!
  }

  @SuppressWarnings("RedundantStringFormatCall")
  @Override
  protected void dumpData(@NotNull final PrintStream stream, @NotNull final String indent)
  {
    // Fields are printed in the same order in which they were read.
    stream.printf("%s%20s: %s\n", indent, "unknown 1", unknown1);
    stream.printf("%s%20s: %s\n", indent, "unknown 2", unknown2);
    stream.printf("%s%20s: %s\n", indent, "projection", projection);
    stream.printf("%s%20s: %s\n", indent, "u tiling", uTiling);
    stream.printf("%s%20s: %s\n", indent, "v tiling", vTiling);
    stream.printf("%s%20s: %s\n", indent, "auto transform", autoTransform);
    stream.printf("%s%20s: %s\n", indent, "unknown 3", unknown3);
  }
}
