package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.annotation.NotNull;

/**
 * Standard attribute for Windows OLE data.
 *
 * @see AcisStandardAttribute
 */
public class AcisStandardOleAttribute extends AcisStandardAttribute
{
  /**
   * The used ACIS tag part ("ole_attribute").
   */
  public static final String TAG_NAME = combineClass("ole_attribute", AcisStandardAttribute.TAG_NAME);

  /**
   * Creates a new {@code AcisStandardOleAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  public AcisStandardOleAttribute(@NotNull final AcisFile owner)
  {
    // Reads and writes no fields of its own, so only the inherited attribute data is stored.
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
