/*
 * Reader callback that inserts each resolved handle into its buffer in sorted position.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class IdBufferAddCallback implements ObjectResolver {
  final IdBuffer owner;

  IdBufferAddCallback(IdBuffer idBuffer) {
    owner = idBuffer;
  }

  @Override
  public void resolve(Handle result) {
    owner.insertSorted(result);
  }
}
