/*
 * Once an awaited handle resolves during reading, stores that handle itself as the owning cell's
 * shared value reference.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

public class OwnedValueListener implements ObjectResolver {
  final TableCell owner;

  public OwnedValueListener(TableCell owner) {
    this.owner = owner;
  }

  @Override
  public void resolve(Handle linkObject) {
    owner.sharedValueRef = linkObject;
  }
}
