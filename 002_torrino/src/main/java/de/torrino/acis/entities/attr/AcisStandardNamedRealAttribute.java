package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * Standard attribute for assigning a real (double) value with a name.
 *
 * @see AcisStandardAttribute
 * @see AcisStandardNamedAttribute
 */
public class AcisStandardNamedRealAttribute extends AcisStandardNamedAttribute
{
  /**
   * The used ACIS tag part ("named_real_attribute").
   */
  public static final String TAG_NAME = combineClass("named_real_attribute", AcisStandardNamedAttribute.TAG_NAME);

  // Used Attributes:
  private double value; /// The stored real value.

  /**
   * Creates a new {@code AcisStandardNamedRealAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  public AcisStandardNamedRealAttribute(@NotNull final AcisFile owner)
  {
    // The value stays 0.0 until read from a stream.
    super(owner);
  }

  @Override
  public @NotNull String getTag(final int version)
  {
    return TAG_NAME;
  }

  /**
   * The double follows the name in the stream.
   */
  @Override
  protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException
  {
    super.readOwnDataFrom(reader);
    value = reader.readDouble();
  }

  @Override
  protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException
  {
    super.writeOwnDataTo(writer);
    // Must mirror the read order: the name first, then the double.
    writer.writeDouble(value);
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
