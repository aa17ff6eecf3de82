/*
 * Stores the handle it is given as the leader's annotation handle.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class AnnotationHandleResolver implements ObjectResolver {
  final Leader leader;

  AnnotationHandleResolver(Leader leader) {
    this.leader = leader;
  }

  @Override
  public void resolve(Handle handle) {
    leader.annotationHandle = handle;
  }
}
