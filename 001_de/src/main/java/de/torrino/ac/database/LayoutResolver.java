/*
 * Sets the owner's layout from the resolved handle's object, awaited for code 340 when
 * BlockTableRecord reads its data.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

/**
 * Resolver for a layout.
 */
/*package*/ class LayoutResolver implements ObjectResolver {
  final BlockTableRecord owner;

  LayoutResolver(BlockTableRecord owner) {
    this.owner = owner;
  }

  @Override
  public void resolve(Handle handle) {
    owner.layout = handle.getObject(Layout.class);
  }
}
