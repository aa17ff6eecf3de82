/*
 * Receives a copied layer record and stores it in the entity's package-private layer field.
 */
package de.torrino.ac.database;

class LayerRefListener implements ObjectReceiver<LayerRecord> {
  final AcadEntity entity;

  LayerRefListener(AcadEntity entity) {
    this.entity = entity;
  }

  @Override
  public void receive(LayerRecord reference) {
    entity.layer = reference;
  }
}
