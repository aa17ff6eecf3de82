/*
 * Represents a list of FIELD objects kept as an id set. It gives its DXF type name, writes its
 * subclass marker after the base output and dispatches itself to visitors.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

import unnamed.CountingWriter;

/**
 * A list of fields (DXF type FIELDLIST): an id set of FIELD objects.
 */
public class FieldList extends IdSetEntity<FieldList, FieldEntity> {
  public FieldList(Document document) {
    super(document, FieldEntity.class);
  }

  @Override
  public FieldList newObject(Document destinationDb) {
    return null;
  }

  @Override
  protected FieldList newCopy(Document destinationDb) {
    return new FieldList(destinationDb);
  }

  @Override
  public String getTypeName() {
    return "FIELDLIST";
  }

  @Override
  public void visitTable(CountingWriter writer) {
    super.visitTable(writer);
    // The marker is written only after everything super.visitTable writes, so this call must stay
    // second.
    writeSubclassMarker(writer, "AcDbFieldList");
  }

  @Override
  public void accept(Visitor visitor) {
    visitor.visit(this);
  }
}
