/*
 * Stores the resolved handle itself, not its object, as the entity's plot style; registered for
 * group 390.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class PlotStyleResolver implements ObjectResolver {
  final AcadEntity entity;

  PlotStyleResolver(AcadEntity entity) {
    this.entity = entity;
  }

  @Override
  public void resolve(Handle entityWaitingForIt) {
    entity.plotStyle = entityWaitingForIt;
  }
}
