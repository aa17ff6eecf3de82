package de.torrino.ac.database;

import java.util.Collection;

/**
 * Collector of {@link Node Nodes}.
 */
public interface NodeCollector {
  /**
   * Adds this collector's nodes to target. The caller owns the collection.
   */
  void collect(Collection<Node> target);
}
