package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * Standard attribute for specifying the display revision.
 *
 * @see AcisStandardAttribute
 */
public class AcisStandardDisplayAttribute extends AcisStandardAttribute
{
  /**
   * The used ACIS tag part ("display_attribute").
   */
  public static final String TAG_NAME = combineClass("display_attribute", AcisStandardAttribute.TAG_NAME);

  // Used Attributes:
  private int displayRevision; /// The display revision level.

  /**
   * Creates a new {@code AcisStandardDisplayAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  public AcisStandardDisplayAttribute(@NotNull final AcisFile owner)
  {
    // The display revision stays 0 until readOwnDataFrom runs.
    super(owner);
  }

  @Override
  public @NotNull String getTag(final int version)
  {
    return TAG_NAME;
  }

  /**
   * The revision follows the inherited attribute data, a single int.
   */
  @Override
  protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException
  {
    super.readOwnDataFrom(reader);
    displayRevision = reader.readInt();
  }

  @Override
  protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException
  {
    super.writeOwnDataTo(writer);
    // Must match the read order exactly: superclass data first, then the revision.
    writer.writeInt(displayRevision);
  }

  @Override
  public void accept(@NotNull final AcisAttributeVisitor visitor)
  {
    visitor.visit(this);
  }

  @Override
  public @NotNull NamedPropertyList dumpProperties(final int version)
  {
    // Adds to the inherited dump so that the base properties come first.
    return super.dumpProperties(version).add("Display Revision", displayRevision);
  }
}
