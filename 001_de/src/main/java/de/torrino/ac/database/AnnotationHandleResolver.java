package de.torrino.ac.database;

import unnamed.ObjectResolver;

class AnnotationHandleResolver implements ObjectResolver {
  final MultiLeader leader;

  AnnotationHandleResolver(MultiLeader leader) {
    this.leader = leader;
  }

  @Override
  public void resolve(Handle handle) {
    leader.annotationHandle = handle;
  }
}
