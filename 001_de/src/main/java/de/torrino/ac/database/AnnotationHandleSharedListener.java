package de.torrino.ac.database;

class AnnotationHandleSharedListener implements ObjectCopier {
  final MultiLeader leader;

  AnnotationHandleSharedListener(MultiLeader leader) {
    this.leader = leader;
  }

  @Override
  public void copyTo(Handle original, Handle copy) {
    leader.setAnnotationHandle(copy);
  }
}
