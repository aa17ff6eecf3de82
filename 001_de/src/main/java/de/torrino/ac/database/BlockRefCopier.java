package de.torrino.ac.database;

/**
 * Copier of a single ref.
 */
/*package*/ class BlockRefCopier implements ObjectCopier {
  final BlockTableRecord owner;

  BlockRefCopier(BlockTableRecord owner) {
    this.owner = owner;
  }

  @Override
  public void copyTo(Handle orig, Handle copy) {
    // Appends, so blockRefs must already exist when copying starts.
    owner.blockRefs.add(copy);
  }
}
