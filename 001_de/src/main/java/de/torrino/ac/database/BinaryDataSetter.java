package de.torrino.ac.database;

/**
 * Deferred setter for the binary data of an IdBlockReference.
 */
class BinaryDataSetter extends BinaryDataReader<IdBlockReference> {
  /**
   * Kept beside the target; the constructor receives both references separately.
   */
  final IdBlockReference owner;

  BinaryDataSetter(IdBlockReference owner, IdBlockReference target, int size) {
    super(target, size);
    this.owner = owner;
  }

  @Override
  protected void setData(IdBlockReference target, byte[] data) {
    // Replaces the array outright; the deferred setter is given the announced size from group 160.
    target.data = data;
  }
}
