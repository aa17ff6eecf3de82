/*
 * Extends the generic named attribute with one reference to an arbitrary entity, stored as an
 * index after the name and policy data. Reading binds the reference through a callback and writing
 * emits its index. Property dumps show it as a link of type Elsewhere rather than as a child.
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
 * A generic named attribute with a reference to some other entity.
 */
public class AcisGenericNamedEntityReferenceAttribute extends AcisGenericNamedAttribute {
  /** The name of this attribute type */
  public static final String TAG_NAME = combineClass("entity_attrib", AcisGenericNamedAttribute.TAG_NAME);

  // Properties:
  private AcisEntity entityReference;

  public AcisGenericNamedEntityReferenceAttribute(@NotNull AcisFile file) {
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

    // The lambda assigns the field when the reader delivers the entity. No target class is passed,
    // unlike typed bindings, so any entity kind is accepted.
    reader.readIndexAndBind(x -> entityReference = x);
  }

  @Override
  protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
    super.writeOwnDataTo(writer);

    writer.writeIndex(entityReference);
  }

  @Override
  public void accept(@NotNull AcisAttributeVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  @NotNull
  public NamedPropertyList dumpProperties(int fileFormatVersion) {
    NamedPropertyList result = super.dumpProperties(fileFormatVersion);

    result.addLink("Entity Reference", entityReference, NamedProperty.LinkType.Elsewhere);

    return result;
  }
}
