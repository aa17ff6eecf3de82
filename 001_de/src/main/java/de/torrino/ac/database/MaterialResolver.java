/*
 * Stores the Material behind a resolved handle in the entity; AcadEntity registers it for group
 * code 347.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class MaterialResolver implements ObjectResolver {
  final AcadEntity entity;

  MaterialResolver(AcadEntity entity) {
    this.entity = entity;
  }

  @Override
  public void resolve(Handle entityWaitingForIt) {
    entity.material = entityWaitingForIt.getObject(Material.class);
  }
}
