/*
 * Receives a copied material and stores it in the entity's package-private material field.
 */
package de.torrino.ac.database;

class MaterialRefListener implements ObjectReceiver<Material> {
  final AcadEntity entity;

  MaterialRefListener(AcadEntity entity) {
    this.entity = entity;
  }

  @Override
  public void receive(Material reference) {
    entity.material = reference;
  }
}
