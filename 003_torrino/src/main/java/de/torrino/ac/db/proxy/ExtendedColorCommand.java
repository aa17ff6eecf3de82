/*
 * Reads a full color instead of an indexed one and hands it to the parent's protected constructor,
 * so no pad follows the read; drawing and dumping are inherited.
 */
package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;

@SuppressWarnings("WeakerAccess")
public class ExtendedColorCommand extends IndexedColorCommand
{
  static final int ID               = 22;

  public ExtendedColorCommand(@NotNull final ProxyGraphics graphics)
  {
    super(graphics.readColor());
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
    return "Extended Color";
  }
}
