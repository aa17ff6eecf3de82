package de.torrino.ac.database;

/**
 * A named value with a description.
 *
 * @see NodeCollector
 */
public interface Node {
  String getName();
  Object getValue();
  String getDescription();
  NodeCollector getCollector();
}
