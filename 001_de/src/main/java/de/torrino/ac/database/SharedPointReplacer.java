/*
 * Fills the null slot reserved at the recorded index of an OSNAP point set with the handle of the
 * copied object.
 */
package de.torrino.ac.database;

class SharedPointReplacer implements ObjectCopier {
  final OsnapPointRef owner;
  final int index;
  final OsnapPointSet points;

  SharedPointReplacer(final OsnapPointSet points, final OsnapPointRef owner, final int insertPoint) {
    this.points = points;
    this.owner = owner;
    index = insertPoint;
  }

  @Override
  public void copyTo(final Handle oldHandle, final Handle newHandle) {
    points.points.set(index, newHandle);
  }
}
