package de.torrino.ac.database;

import unnamed.ObjectResolver;

/**
 * Resolver to set the base UCS after the handle was solved.
 */
class BaseUcsHandleSetter implements ObjectResolver {
  /** The UCS which gets the base UCS */
  final Ucs owner;

  BaseUcsHandleSetter(Ucs ucs) {
    owner = ucs;
  }

  @Override
  public void resolve(Handle ref) {
    // The resolved handle is converted to a Ucs and stored as the owner's base UCS.
    owner.baseUcs = ref.getObject(Ucs.class);
  }
}
