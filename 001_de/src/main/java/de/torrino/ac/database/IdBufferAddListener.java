package de.torrino.ac.database;

/**
 * Adds each copied handle to the buffer in sorted position.
 */
class IdBufferAddListener implements CopyListener {
  final IdBuffer owner;

  IdBufferAddListener(IdBuffer target) {
    owner = target;
  }

  @Override
  public void onCopied(Handle original, Handle destination) {
    owner.insertSorted(destination);
  }
}
