/*
 * Walks a drawing from model space through block contents, block references and their attached
 * attributes. It asks every ATTRIB and ATTDEF it reaches to link the attributes that its
 * ACAD_MLATT data claims, and is exposed as AttributeBase.OWNER_LINKER.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

/**
 * Visitor which lets attributes and attribute definitions resolve
 * the attributes they own.
 */
final class AttributeLinker extends VisitorAdapter<Object> {

  @Override
  public void visit(Document document) {
    visit(document.getEntities().getModelSpace(), null);
  }

  @Override
  public void visit(Block block, Object userData) {
    visit(block.entities, userData);
  }

  @Override
  public void visit(MultiInsert entity, Object userData) {
    // The referenced block is visited before the insert's own attribute group, and a null group is
    // skipped.
    visitBlock(entity, userData);

    EntityGroup group = entity.getAttributes();
    if (group != null) {
      for (Attribute subFace : (Iterable<Attribute>) group) {
        subFace.accept(this, userData);
      }
    }
  }

  void visitBlock(BaseEntity<?> entity, Object userData) {
    Block block = entity.getBlock();

    if (block != null) {
      visit(block, userData);
    }
  }

  @Override
  public void visit(IdBlockReference entity, Object userData) {
    visitBlock(entity, userData);
  }

  @Override
  public void visit(AttributeDefinition entity, Object userData) {
    entity.resolveOwnerLinks();
  }

  @Override
  public void visit(Attribute entity, Object userData) {
    entity.resolveOwnerLinks();
  }
}
