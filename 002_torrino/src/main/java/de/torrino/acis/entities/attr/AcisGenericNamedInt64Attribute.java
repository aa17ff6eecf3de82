/*
 * Adds a 64-bit integer to the generic named attribute. The value follows the parent's policies
 * and name as one 64-bit field and is read back from the same place. It is 0 until read and
 * appears under "Value" in property dumps.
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
 * A generic named attribute owning a 64-bit integer value.
 */
public class AcisGenericNamedInt64Attribute extends AcisGenericNamedAttribute {
  /** The name of this attribute type */
  public static final String TAG_NAME = combineClass("int64_attrib", AcisGenericNamedAttribute.TAG_NAME);

  // Properties:
  private long value;

  public AcisGenericNamedInt64Attribute(@NotNull AcisFile file) {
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

    // Uses the 64-bit reader so that values beyond the int range, such as 5000000000, survive a
    // round trip unchanged.
    value = reader.readInt64();
  }

  @Override
  protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeOwnDataTo(writer);

    writer.writeInt64(value);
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
