/*
 * Converter that returns the given node unchanged; SpatialView uses it as the default hit-test
 * mapper.
 */
package de.torrino.ac.view.standard.spatial;

import unnamed.NodeKey;
import unnamed.Converter;

final class IdentityMapper implements Converter<NodeKey, NodeKey> {
  @Override
  public NodeKey apply(NodeKey node) {
    return node;
  }
}
