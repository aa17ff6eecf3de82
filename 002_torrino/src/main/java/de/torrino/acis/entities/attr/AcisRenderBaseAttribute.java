package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttribute;
import de.torrino.annotation.NotNull;

/**
 * Abstract base class for all rendering attributes.
 *
 * @see AcisRenderAttribute
 * @see AcisRenderAttachBodyAttribute
 * @see AcisRenderCoparAttribute
 * @see AcisRenderEparAttribute
 * @see AcisRenderAttachFaceAttribute
 */
public abstract class AcisRenderBaseAttribute extends AcisAttribute
{
  /**
   * The used ACIS tag part ("rbase").
   */
  public static final String TAG_NAME = combineClass("rbase", "attrib");

  /**
   * Creates a new {@code AcisRenderBaseAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  protected AcisRenderBaseAttribute(@NotNull final AcisFile owner)
  {
    // Abstract with no stream fields of its own, so subclasses add only their tag and any extra
    // data.
    super(owner);
  }

  /**
   * Subclasses override this so the concrete tag is written; this value is the shared prefix used
   * in their TAG_NAME.
   */
  @Override
  public @NotNull String getTag(final int version)
  {
    return TAG_NAME;
  }
}
