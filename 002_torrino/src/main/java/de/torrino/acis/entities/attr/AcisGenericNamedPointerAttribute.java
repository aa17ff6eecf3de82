/*
 * Adds one pointer to another entity to the generic named attribute, stored as an index after the
 * parent's policies and name. Its layout matches the entity-reference attribute; only the tag and
 * the dump label "Pointer" differ, and the link is reported as Elsewhere.
 */
package de.torrino.acis.entities.attr;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.entities.AcisAttributeVisitor;
import de.torrino.acis.entities.AcisEntity;
import de.torrino.acis.entities.NamedProperty;
import de.torrino.acis.entities.NamedPropertyList;
import de.torrino.annotation.NotNull;

/**
 * A generic named attribute with a pointer to some other entity.
 */
public class AcisGenericNamedPointerAttribute extends AcisGenericNamedAttribute {
  /** The name of this attribute type */
  public static final String TAG_NAME = combineClass("pointer_attrib", AcisGenericNamedAttribute.TAG_NAME);

  // Properties:
  private AcisEntity pointer;

  public AcisGenericNamedPointerAttribute(@NotNull AcisFile file) {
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

    // The field is assigned from the callback, so it stays null if the reader never delivers an
    // entity, and writeIndex then receives null.
    reader.readIndexAndBind(x -> pointer = x);
  }

  @Override
  protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeOwnDataTo(writer);

    writer.writeIndex(pointer);
  }

  @Override
  public void accept(@NotNull AcisAttributeVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  @NotNull
  public NamedPropertyList dumpProperties(int fileFormatVersion) {
    return super.dumpProperties(fileFormatVersion)
        .addLink("Pointer", pointer, NamedProperty.LinkType.Elsewhere);
  }
}
