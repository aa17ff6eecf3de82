/*
 * Adds a 3D position to the generic named attribute. The position is written by the writer's
 * position routine after the parent's policies and name and read back from the same place.
 * Property dumps show it as "Position".
 */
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
 * A generic named attribute owning a position value.
 */
public class AcisGenericNamedPositionAttribute extends AcisGenericNamedAttribute {
  /** The name of this attribute type */
  public static final String TAG_NAME = combineClass("position_attrib", AcisGenericNamedAttribute.TAG_NAME);

  // Properties:
  private IPoint3D position;

  public AcisGenericNamedPositionAttribute(@NotNull AcisFile file) {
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

    // The field is null until this runs, so writing or dumping a newly constructed attribute
    // passes null to the writer or to the property list.
    position = reader.readPosition();
  }

  @Override
  protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeOwnDataTo(writer);

    writer.writePosition(position);
  }

  @Override
  public void accept(@NotNull AcisAttributeVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  @NotNull
  public NamedPropertyList dumpProperties(int fileFormatVersion) {
    return super.dumpProperties(fileFormatVersion)
        .add("Position", position);
  }
}
