package de.torrino.ac.database;

import unnamed.ObjectResolver;

/**
 * Used while reading; it sets the cell's shared value once the handle from code 344 is resolved.
 */
class OwnedValueListener implements ObjectResolver {
  final TableCell owner;

  OwnedValueListener(TableCell owner) {
    this.owner = owner;
  }

  @Override
  public void resolve(Handle linkObject) {
    owner.sharedValueRef = linkObject;
  }
}
