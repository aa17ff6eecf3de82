package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.annotation.NotNull;

/**
 * Attribute to attach a rendering analytic face.
 *
 * @see AcisRenderAttribute
 * @see AcisRenderBaseAttribute
 */
public class AcisRenderAttachFaceAttribute extends AcisRenderBaseAttribute
{
  /**
   * The used ACIS tag part ("fface").
   */
  public static final String TAG_NAME = combineClass("fface", AcisRenderBaseAttribute.TAG_NAME);

  /**
   * Creates a new {@code AcisRenderAttachFaceAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  public AcisRenderAttachFaceAttribute(@NotNull final AcisFile owner)
  {
    super(owner);
  }

  /**
   * The tag is the same whatever the version argument, so this class is written identically in
   * every file version.
   */
  @Override
  public @NotNull String getTag(final int version)
  {
    return TAG_NAME;
  }

  @Override
  public void accept(@NotNull final AcisAttributeVisitor visitor)
  {
    // Must stay overridden here so the visitor receives this exact type rather than a base-class
    // overload.
    visitor.visit(this);
  }
}
