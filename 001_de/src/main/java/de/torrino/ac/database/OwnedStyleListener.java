/*
 * Once an awaited handle resolves during reading, sets the owning cell's style to that object
 * viewed as a BlockTableRecord.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

public class OwnedStyleListener implements ObjectResolver {
  final TableCell owner;

  public OwnedStyleListener(TableCell owner) {
    this.owner = owner;
  }

  @Override
  public void resolve(Handle linkObject) {
    owner.styleRef = linkObject.getObject(BlockTableRecord.class);
  }
}
