package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttribute;
import de.torrino.annotation.NotNull;

/**
 * Abstract base class for a lot of "Standard Attributes"
 */
public abstract class AcisStandardAttribute extends AcisAttribute
{
  /**
   * The used ACIS tag part ("st").
   */
  public static final String TAG_NAME = combineClass("st", "attrib");

  /**
   * Creates a new {@code AcisStandardAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  protected AcisStandardAttribute(@NotNull final AcisFile owner)
  {
    // Abstract base for the "st" attributes; it adds no fields to the stream itself.
    super(owner);
  }

  @Override
  public @NotNull String getTag(final int version)
  {
    // Subclasses nest this value inside their own combined tag.
    return TAG_NAME;
  }
}
