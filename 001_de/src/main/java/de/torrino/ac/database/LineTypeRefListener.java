/*
 * Receives a copied linetype record and stores it in the entity's package-private lineType field.
 */
package de.torrino.ac.database;

class LineTypeRefListener implements ObjectReceiver<LinetypeTableRecord> {
  final AcadEntity entity;

  LineTypeRefListener(AcadEntity entity) {
    this.entity = entity;
  }

  @Override
  public void receive(LinetypeTableRecord reference) {
    entity.lineType = reference;
  }
}
