package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.annotation.NotNull;

/**
 * Attribute to specify render parameters for an edge
 *
 * @see AcisRenderAttribute
 * @see AcisRenderBaseAttribute
 */
public class AcisRenderEparAttribute extends AcisRenderBaseAttribute
{
  /**
   * The used ACIS tag part ("epar").
   */
  public static final String TAG_NAME = combineClass("epar", AcisRenderBaseAttribute.TAG_NAME);

  /**
   * Creates a new {@code AcisRenderEparAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  public AcisRenderEparAttribute(@NotNull final AcisFile owner)
  {
    super(owner);
  }

  @Override
  public @NotNull String getTag(final int version)
  {
    // Returns the full combined tag with the "epar" part in front of the base render tag.
    return TAG_NAME;
  }

  @Override
  public void accept(@NotNull final AcisAttributeVisitor visitor)
  {
    // Needed so the visitor dispatches on this concrete type.
    visitor.visit(this);
  }
}
