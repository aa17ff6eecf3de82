package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.annotation.NotNull;

/**
 * Attribute to attach a rendering analytic body.
 *
 * @see AcisRenderAttribute
 * @see AcisRenderBaseAttribute
 */
public class AcisRenderAttachBodyAttribute extends AcisRenderBaseAttribute
{
  /**
   * The used ACIS tag name.
   */
  public static final String TAG_NAME = combineClass("f_body", AcisRenderBaseAttribute.TAG_NAME);

  /**
   * Creates a new {@code AcisRenderAttachBodyAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  public AcisRenderAttachBodyAttribute(@NotNull final AcisFile owner)
  {
    super(owner);
  }

  /**
   * Each subclass returns its own TAG_NAME, which already nests the base tag, so a reader can
   * match the full class chain from one string.
   */
  @Override
  public @NotNull String getTag(final int version)
  {
    return TAG_NAME;
  }

  @Override
  public void accept(@NotNull final AcisAttributeVisitor visitor)
  {
    // Double dispatch, so the visitor picks the overload for this concrete type without instanceof
    // checks.
    visitor.visit(this);
  }
}
