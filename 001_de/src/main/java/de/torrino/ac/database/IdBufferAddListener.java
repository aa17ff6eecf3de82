/*
 * Copy callback that inserts each destination handle into the target buffer in sorted order.
 */
package de.torrino.ac.database;

class IdBufferAddListener implements ObjectCopier {
  final IdBuffer owner;

  IdBufferAddListener(IdBuffer target) {
    owner = target;
  }

  @Override
  public void copyTo(Handle original, Handle destination) {
    owner.insertSorted(destination);
  }
}
