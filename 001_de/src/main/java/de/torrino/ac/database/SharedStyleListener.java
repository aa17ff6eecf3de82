package de.torrino.ac.database;

/**
 * Sets the copied cell's style reference to the copy viewed as a BlockTableRecord.
 */
class SharedStyleListener implements ObjectCopier {
  final TableCell owner;

  SharedStyleListener(TableCell owner) {
    this.owner = owner;
  }

  @Override
  public void copyTo(Handle orig, Handle copy) {
    owner.styleRef = copy.getObject(BlockTableRecord.class);
  }
}
