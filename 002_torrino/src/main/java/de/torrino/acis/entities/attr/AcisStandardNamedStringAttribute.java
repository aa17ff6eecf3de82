package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * Standard attribute for assigning a string with a name.
 *
 * @see AcisStandardAttribute
 * @see AcisStandardNamedAttribute
 */
public class AcisStandardNamedStringAttribute extends AcisStandardNamedAttribute
{
  /**
   * The used ACIS tag part ("named_string_attribute").
   */
  public static final String TAG_NAME = combineClass("named_string_attribute", AcisStandardNamedAttribute.TAG_NAME);

  // Used Attributes:
  private @NotNull String value = ""; /// The stored string.

  /**
   * Creates a new {@code AcisStandardNamedStringAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  public AcisStandardNamedStringAttribute(@NotNull final AcisFile owner)
  {
    // The value starts as an empty string, so write and dump work before any read.
    super(owner);
  }

  @Override
  public @NotNull String getTag(final int version)
  {
    return TAG_NAME;
  }

  /**
   * The stream holds two strings in a row: the inherited name, then this value.
   */
  @Override
  protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException
  {
    super.readOwnDataFrom(reader);
    value = reader.readString();
  }

  @Override
  protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException
  {
    super.writeOwnDataTo(writer);
    // Swapping the order with the name would exchange the two strings when the file is read back.
    writer.writeString(value);
  }

  @Override
  public void accept(@NotNull final AcisAttributeVisitor visitor)
  {
    visitor.visit(this);
  }

  @Override
  public @NotNull NamedPropertyList dumpProperties(final int version)
  {
    // Appends to the dump after the inherited Name entry.
    return super.dumpProperties(version).add("Value", value);
  }
}
