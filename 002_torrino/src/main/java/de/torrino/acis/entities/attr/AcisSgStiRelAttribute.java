package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisFile;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.annotation.NotNull;

/**
 * Showgraphics top level attribute: state/relation of subdivision node.
 */
public class AcisSgStiRelAttribute extends AcisSgAttribute
{
  /**
   * The used ACIS tag part ("sti_rel_attr").
   */
  public static final String TAG_NAME = combineClass("sti_rel_attr", AcisSgAttribute.TAG_NAME);

  /**
   * Creates a new {@code AcisSgStiRelAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  public AcisSgStiRelAttribute(@NotNull final AcisFile owner)
  {
    super(owner);
  }

  @Override
  public @NotNull String getTag(final int version)
  {
    // Returns the full combined tag, nested under the "sg" tag.
    return TAG_NAME;
  }

  @Override
  public void accept(@NotNull final AcisAttributeVisitor visitor)
  {
    // Needed so the visitor dispatches on this concrete type.
    visitor.visit(this);
  }
}
