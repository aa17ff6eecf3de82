package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * Standard attribute for specifying the old ID of a record.
 *
 * @see AcisStandardAttribute
 */
public class AcisStandardIdAttribute extends AcisStandardAttribute
{
  /**
   * The used ACIS tag part ("id_attribute").
   */
  public static final String TAG_NAME = combineClass("id_attribute", AcisStandardAttribute.TAG_NAME);

  // Used Attributes:
  private int oldID; /// The old ID of the record to which this attribute is attached.

  /**
   * Creates a new {@code AcisStandardIdAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  public AcisStandardIdAttribute(@NotNull final AcisFile owner)
  {
    // The old ID stays 0 until it is read from a stream.
    super(owner);
  }

  @Override
  public @NotNull String getTag(final int version)
  {
    return TAG_NAME;
  }

  /**
   * The old ID is a single int that follows the inherited attribute data.
   */
  @Override
  protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException
  {
    super.readOwnDataFrom(reader);
    oldID = reader.readInt();
  }

  @Override
  protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException
  {
    super.writeOwnDataTo(writer);
    // Must mirror the read order so that written files read back.
    writer.writeInt(oldID);
  }

  @Override
  public void accept(@NotNull final AcisAttributeVisitor visitor)
  {
    visitor.visit(this);
  }

  @Override
  public @NotNull NamedPropertyList dumpProperties(final int version)
  {
    // The old ID is only stored and dumped here; it is not resolved to any record.
    return super.dumpProperties(version).add("Old ID", oldID);
  }
}
