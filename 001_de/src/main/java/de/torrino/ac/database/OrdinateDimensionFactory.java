/*
 * Factory behind DimensionType.Ordinate: builds an OrdinateDimension from a proto and read
 * context.
 */
package de.torrino.ac.database;

import unnamed.ReadContext;

final class OrdinateDimensionFactory implements DimensionFactory {

  @Override
  public Dimension<?> createEntity(DimensionProto proto, ReadContext rc) {
    return new OrdinateDimension(proto, rc);
  }
}
