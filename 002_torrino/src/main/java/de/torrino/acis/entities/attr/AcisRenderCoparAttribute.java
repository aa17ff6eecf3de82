package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.annotation.NotNull;

/**
 * Attribute to specify render parameters for a coedge
 *
 * @see AcisRenderAttribute
 * @see AcisRenderBaseAttribute
 */
public class AcisRenderCoparAttribute extends AcisRenderBaseAttribute
{
  /**
   * The used ACIS tag part ("copar").
   */
  public static final String TAG_NAME = combineClass("copar", AcisRenderBaseAttribute.TAG_NAME);

  /**
   * Creates a new {@code AcisRenderCoparAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  public AcisRenderCoparAttribute(@NotNull final AcisFile owner)
  {
    super(owner);
  }

  @Override
  public @NotNull String getTag(final int version)
  {
    // Returns the full combined tag with the "copar" part in front of the base render tag.
    return TAG_NAME;
  }

  @Override
  public void accept(@NotNull final AcisAttributeVisitor visitor)
  {
    // Needed so the visitor dispatches on this concrete type.
    visitor.visit(this);
  }
}
