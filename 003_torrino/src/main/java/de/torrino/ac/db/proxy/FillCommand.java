package de.torrino.ac.db.proxy;

import de.torrino.annotation.NotNull;

import java.io.PrintStream;

/**
 * Defines whether an entity has to be filled.
 */
@SuppressWarnings("WeakerAccess")
public class FillCommand extends AbstractBasicProxyCommand
{
  /**
   * The fill record holds a single flag.
   */
  static final int ID               = 20;
  
  private final boolean filled;

  FillCommand(@NotNull final ProxyGraphics graphics)
  {
    filled = graphics.readBool();
  }

  /**
   * Gets whether the entity has to be filled.
   * @return true, if filled.
   */
  public boolean isFilled()
  {
    return filled;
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
    return "Fill";
  }

  @Override
  public void draw(@NotNull final ProxyGraphicsDisplay display)
  {
    // This command only changes the fill state of the display. It draws nothing itself.
    display.setFilled(filled);
  }

  @SuppressWarnings("RedundantStringFormatCall")
  @Override
  protected void dumpData(@NotNull final PrintStream stream, @NotNull final String indent)
  {
   stream.printf("%s%20s: %s\n", indent, "filled", filled);
  }
}
