/*
 * Adds a double-precision real to the generic named attribute, stored after the parent's policies
 * and name. It is 0.0 until read and is shown under "Value" in property dumps.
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
 * A generic named attribute owning a real value.
 */
public class AcisGenericNamedRealAttribute extends AcisGenericNamedAttribute {
  /** The name of this attribute type */
  public static final String TAG_NAME = combineClass("real_attrib", AcisGenericNamedAttribute.TAG_NAME);

  // Properties:
  private double value;

  public AcisGenericNamedRealAttribute(@NotNull AcisFile file) {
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

    // Reading a double matches the writeDouble call in writeOwnDataTo, and both must stay at the
    // end of this attribute's data.
    value = reader.readDouble();
  }

  @Override
  protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeOwnDataTo(writer);

    writer.writeDouble(value);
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
