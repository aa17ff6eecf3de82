package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.annotation.NotNull;

/**
 * Standard "no merge" attribute.
 *
 * @see AcisStandardAttribute
 */
public class AcisStandardNoMergeAttribute extends AcisStandardAttribute
{
  /**
   * The used ACIS tag part ("no_merge_attribute").
   */
  public static final String TAG_NAME = combineClass("no_merge_attribute", AcisStandardAttribute.TAG_NAME);

  /**
   * Creates a new {@code AcisStandardNoMergeAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  public AcisStandardNoMergeAttribute(@NotNull final AcisFile owner)
  {
    // Has no fields, so its stream data is only the inherited attribute data.
    super(owner);
  }

  @Override
  public @NotNull String getTag(final int version)
  {
    // Returns the combined tag, nested under the "st" tag.
    return TAG_NAME;
  }

  @Override
  public void accept(@NotNull final AcisAttributeVisitor visitor)
  {
    // Needed so the visitor dispatches on this concrete type.
    visitor.visit(this);
  }
}
