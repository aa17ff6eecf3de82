package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;

/**
 * Standard attribute for assigning a vector with a name.
 *
 * @see AcisStandardAttribute
 * @see AcisStandardNamedAttribute
 */
public class AcisStandardNamedVectorAttribute extends AcisStandardNamedAttribute
{
  /**
   * The used ACIS tag part ("named_vec_attribute").
   */
  public static final String TAG_NAME = combineClass("named_vec_attribute", AcisStandardNamedAttribute.TAG_NAME);

  // Used Attributes:
  private IVector3D vector; /// The stored vector.

  /**
   * Creates a new {@code AcisStandardNamedVectorAttribute}.
   *
   * @param owner the owning file of this subrecord.
   */
  public AcisStandardNamedVectorAttribute(@NotNull final AcisFile owner)
  {
    // The vector is null until read; writing before a read passes null on.
    super(owner);
  }

  @Override
  public @NotNull String getTag(final int version)
  {
    return TAG_NAME;
  }

  /**
   * The vector follows the name in the stream.
   */
  @Override
  protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException
  {
    super.readOwnDataFrom(reader);
    vector = reader.readVector();
  }

  @Override
  protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException
  {
    super.writeOwnDataTo(writer);
    // Must stay after the name to match the read order.
    writer.writeVector(vector);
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
    return super.dumpProperties(version).add("Vector", vector);
  }
}
