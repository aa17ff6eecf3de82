package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;

/**
 * Standard attribute for assigning a position with a name.
 *
 * @see AcisStandardAttribute
 * @see AcisStandardNamedAttribute
 */
public class AcisStandardNamedPositionAttribute extends AcisStandardNamedAttribute
{
  /**
   * The used ACIS tag part ("named_pos_attribute").
   */
  public static final String TAG_NAME = combineClass("named_pos_attribute", AcisStandardNamedAttribute.TAG_NAME);

  // Used Attributes:
  private IPoint3D position; /// The stored position.

  /**
   * Creates a new {@code AcisStandardNamedPositionAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  public AcisStandardNamedPositionAttribute(@NotNull final AcisFile owner)
  {
    // The position is null until read; writing or dumping before a read passes null on.
    super(owner);
  }

  @Override
  public @NotNull String getTag(final int version)
  {
    return TAG_NAME;
  }

  /**
   * The position follows the name in the stream.
   */
  @Override
  protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException
  {
    super.readOwnDataFrom(reader);
    position = reader.readPosition();
  }

  @Override
  protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException
  {
    super.writeOwnDataTo(writer);
    // Position data must come after the name to match the read order.
    writer.writePosition(position);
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
    return super.dumpProperties(version).add("Position", position);
  }
}
