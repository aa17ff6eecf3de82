/*
 * During copying, points the copied cell's shared value reference at the copy's handle and ignores
 * the original.
 */
package de.torrino.ac.database;

class SharedValueListener implements ObjectCopier {
  final TableCell owner;

  SharedValueListener(TableCell owner) {
    this.owner = owner;
  }

  @Override
  public void copyTo(Handle orig, Handle copy) {
    owner.sharedValueRef = copy;
  }
}
