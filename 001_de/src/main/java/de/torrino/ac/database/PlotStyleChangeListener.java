/*
 * During copying, stores the new handle of the copied plot style in the entity's plotStyle field.
 */
package de.torrino.ac.database;

class PlotStyleChangeListener implements ObjectCopier {
  final AcadEntity entity;

  PlotStyleChangeListener(AcadEntity entity) {
    this.entity = entity;
  }

  @Override
  public void copyTo(Handle oldHandle, Handle newHandle) {
    entity.plotStyle = newHandle;
  }
}
