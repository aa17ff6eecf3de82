/*
 * Adds a 32-bit int to the generic named attribute, stored after the parent's policies and name
 * and read back from the same position. It is 0 until read and appears under "Value" in property
 * dumps.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * A generic named attribute owning an integer value.
 */
public class AcisGenericNamedIntegerAttribute extends AcisGenericNamedAttribute {
  /** The name of this attribute type */
  public static final String TAG_NAME = combineClass("integer_attrib", AcisGenericNamedAttribute.TAG_NAME);

  // Properties:
  private int value;

  public AcisGenericNamedIntegerAttribute(@NotNull AcisFile file) {
    super(file);
  }

  @Override
  @NotNull
  public String getTag(int fileFormatVersion) {
    return TAG_NAME;
  }

  @Override
  protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
    super.readOwnDataFrom(reader);

    // Reads an int rather than 64 bits, so larger values belong to the int64 attribute; the two
    // are told apart only by their different tags.
    value = reader.readInt();
  }

  @Override
  protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeOwnDataTo(writer);

    writer.writeInt(value);
  }

  @Override
  public void accept(@NotNull AcisAttributeVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  @NotNull
  public NamedPropertyList dumpProperties(int fileFormatVersion) {
    return super.dumpProperties(fileFormatVersion)
        .add("Value", value);
  }
}
