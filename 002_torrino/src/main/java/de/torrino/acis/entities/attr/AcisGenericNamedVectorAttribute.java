/*
 * Adds a 3D vector to the generic named attribute, written after the parent's policies and name
 * and read back from the same spot. Property dumps label it "Vector".
 */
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
 * A generic named attribute owning a vector value.
 */
public class AcisGenericNamedVectorAttribute extends AcisGenericNamedAttribute {
  /** The name of this attribute type */
  public static final String TAG_NAME = combineClass("vector_attrib", AcisGenericNamedAttribute.TAG_NAME);

  // Properties:
  private IVector3D vector;

  public AcisGenericNamedVectorAttribute(@NotNull AcisFile file) {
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

    // Uses the vector routine rather than the position routine the position attribute uses. The
    // field stays null until this runs, so writing an unread attribute passes null to the writer.
    vector = reader.readVector();
  }

  @Override
  protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeOwnDataTo(writer);

    writer.writeVector(vector);
  }

  @Override
  public void accept(@NotNull AcisAttributeVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  @NotNull
  public NamedPropertyList dumpProperties(int fileFormatVersion) {
    return super.dumpProperties(fileFormatVersion)
        .add("Vector", vector);
  }
}
