package de.torrino.ac.database;

import unnamed.ReadContext;

/**
 * Factory for the dimensions of one type.
 */
interface DimensionFactory {
  /**
   * Creates the dimension from the given proto object.
   *
   * @param proto the proto object
   * @param rc    read context
   * @return the new dimension
   */
  public Dimension<?> createEntity(DimensionProto proto, ReadContext rc);
}
