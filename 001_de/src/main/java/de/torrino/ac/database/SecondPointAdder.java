/*
 * Appends each resolved handle to the secondary point list; OsnapPointRef registers this only
 * after the secondary set exists.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class SecondPointAdder implements ObjectResolver {
  final OsnapPointRef owner;

  SecondPointAdder(final OsnapPointRef owner) {
    this.owner = owner;
  }

  @Override
  public void resolve(final Handle handle) {
    owner.secondary.points.add(handle);
  }
}
