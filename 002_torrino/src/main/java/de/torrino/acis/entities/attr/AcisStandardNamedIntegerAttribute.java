package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * Standard attribute for assigning an integer with a name.
 *
 * @see AcisStandardAttribute
 * @see AcisStandardNamedAttribute
 */
public class AcisStandardNamedIntegerAttribute extends AcisStandardNamedAttribute
{
  /**
   * The used ACIS tag part ("named_int_attribute").
   */
  public static final String TAG_NAME = combineClass("named_int_attribute", AcisStandardNamedAttribute.TAG_NAME);

  // Used Attributes:
  private int value; /// The stored integer.

  /**
   * Creates a new {@code AcisStandardNamedIntegerAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  public AcisStandardNamedIntegerAttribute(@NotNull final AcisFile owner)
  {
    // The value stays 0 until it is read from a stream.
    super(owner);
  }

  @Override
  public @NotNull String getTag(final int version)
  {
    return TAG_NAME;
  }

  /**
   * The stream layout is the inherited data, then the name, then this int.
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
    // Written after the name, in the same order that readOwnDataFrom reads it.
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
    // Appends to the dump after the inherited Name entry.
    return super.dumpProperties(version).add("Value", value);
  }
}
