/*
 * Factory behind DimensionType.Angular: builds a TwoLineAngularDimension from a proto and read
 * context.
 */
package de.torrino.ac.database;

import unnamed.ReadContext;

final class AngularDimensionFactory implements DimensionFactory {

  @Override
  public Dimension<?> createEntity(DimensionProto proto, ReadContext rc) {
    return new TwoLineAngularDimension(proto, rc);
  }
}
