package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttribute;
import de.torrino.annotation.NotNull;

/**
 * Abstract base class of all Showgraphics attributes.
 */
public abstract class AcisSgAttribute extends AcisAttribute
{
  /**
   * The used ACIS tag part ("sg").
   */
  public static final String TAG_NAME = combineClass("sg", "attrib");

  /**
   * Creates a new {@code AcisSgAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  protected AcisSgAttribute(@NotNull final AcisFile owner)
  {
    // Abstract base with no stream data of its own; subclasses only add their tag part.
    super(owner);
  }

  @Override
  public @NotNull String getTag(final int version)
  {
    // Subclasses nest this tag inside their own TAG_NAME.
    return TAG_NAME;
  }
}
