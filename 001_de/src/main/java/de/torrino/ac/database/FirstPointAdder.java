/*
 * Appends each resolved handle to the main point list of its OSNAP point reference, in resolution
 * order.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class FirstPointAdder implements ObjectResolver {
  final OsnapPointRef owner;

  FirstPointAdder(final OsnapPointRef owner) {
    this.owner = owner;
  }

  @Override
  public void resolve(final Handle handle) {
    owner.points.points.add(handle);
  }
}
