/*
 * Appends each resolved handle to the owner's blockRefs list, which BlockTableRecord.onString
 * creates before registering this resolver.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

/**
 * Resolver for block refs.
 */
/*package*/ class BlockRefResolver implements ObjectResolver {
  final BlockTableRecord owner;

  BlockRefResolver(BlockTableRecord owner) {
    this.owner = owner;
  }

  @Override
  public void resolve(Handle handle) {
    owner.blockRefs.add(handle);
  }
}
