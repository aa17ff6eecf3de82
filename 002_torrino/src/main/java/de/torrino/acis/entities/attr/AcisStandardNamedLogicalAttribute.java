package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * Standard attribute for assigning a boolean (logical) value with a name.
 *
 * @see AcisStandardAttribute
 * @see AcisStandardNamedAttribute
 */
public class AcisStandardNamedLogicalAttribute extends AcisStandardNamedAttribute
{
  /**
   * The used ACIS tag part ("named_logical_attribute").
   */
  public static final String TAG_NAME = combineClass("named_logical_attribute", AcisStandardNamedAttribute.TAG_NAME);

  // Used Attributes:
  private int value; /// The stored value.

  /**
   * Creates a new {@code AcisStandardNamedLogicalAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  public AcisStandardNamedLogicalAttribute(@NotNull final AcisFile owner)
  {
    // The value is held as an int and stays 0 until read.
    super(owner);
  }

  @Override
  public @NotNull String getTag(final int version)
  {
    return TAG_NAME;
  }

  /**
   * The logical value is read as a plain int after the name, and its range is not checked.
   */
  @Override
  protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException
  {
    super.readOwnDataFrom(reader);
    value = reader.readInt();
  }

  @Override
  protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException
  {
    super.writeOwnDataTo(writer);
    // Written back as the same int, so any value read is kept unchanged.
    writer.writeInt(value);
  }

  @Override
  public void accept(@NotNull final AcisAttributeVisitor visitor)
  {
    visitor.visit(this);
  }

  @Override
  public @NotNull NamedPropertyList dumpProperties(final int version)
  {
    // The raw int is dumped as is, with no conversion to true or false.
    return super.dumpProperties(version).add("Value", value);
  }
}
