/*
 * Runs when the copy context attaches the association. It removes every null slot still in the
 * point list, such as copy placeholders that were never replaced; the handles passed in are not
 * used.
 */
package de.torrino.ac.database;

import java.util.ListIterator;

class NullPointRemover implements EntityTransferHandler {
  final OsnapPointRef owner;
  final OsnapPointSet points;

  NullPointRemover(final OsnapPointSet points, final OsnapPointRef owner) {
    this.points = points;
    this.owner = owner;
  }

  @Override
  public void transfer(final Handle old, final Handle pointHandle, final CopyContext context) {
    for (ListIterator<Handle> iterator = points.points.listIterator(); iterator.hasNext(); ) {
      if (iterator.next() == null) {
        iterator.remove();
      }
    }
  }
}
