/*
 * Sets the copy's handle, not the original's, as the leader's annotation handle.
 */
package de.torrino.ac.database;

class AnnotationHandleSharedListener implements ObjectCopier {
  final Leader leader;

  AnnotationHandleSharedListener(Leader leader) {
    this.leader = leader;
  }

  @Override
  public void copyTo(Handle original, Handle copy) {
    leader.setAnnotationHandle(copy);
  }
}
