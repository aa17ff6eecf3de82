package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * Standard attribute for assigning a name.
 *
 * @see AcisStandardAttribute
 */
public class AcisStandardNamedAttribute extends AcisStandardAttribute
{
  /**
   * The used ACIS tag part ("named_attribute").
   */
  public static final String TAG_NAME = combineClass("named_attribute", AcisStandardAttribute.TAG_NAME);

  // Used Attributes:
  private @NotNull String name = ""; /// The actual stored name.

  /**
   * Creates a new {@code AcisStandardNamedAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  public AcisStandardNamedAttribute(@NotNull final AcisFile owner)
  {
    // The name starts as an empty string, not null, so writing or dumping before any read is still
    // valid.
    super(owner);
  }

  @Override
  public @NotNull String getTag(final int version)
  {
    return TAG_NAME;
  }

  /**
   * Subclasses call this first, so the name always comes before their own value in the stream.
   */
  @Override
  protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException
  {
    super.readOwnDataFrom(reader);
    name = reader.readString();
  }

  @Override
  protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException
  {
    super.writeOwnDataTo(writer);
    // Must stay in step with the read so that subclass fields keep their place in the stream.
    writer.writeString(name);
  }

  @Override
  public void accept(@NotNull final AcisAttributeVisitor visitor)
  {
    visitor.visit(this);
  }

  @Override
  public @NotNull NamedPropertyList dumpProperties(final int version)
  {
    // The named subclasses chain onto this, so the Name entry is listed before their Value.
    return super.dumpProperties(version).add("Name", name);
  }
}
