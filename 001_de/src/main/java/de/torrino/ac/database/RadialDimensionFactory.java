/*
 * Factory behind DimensionType.Radius: builds a RadialDimension from a proto and read context.
 */
package de.torrino.ac.database;

import unnamed.ReadContext;

final class RadialDimensionFactory implements DimensionFactory {

  @Override
  public Dimension<?> createEntity(DimensionProto proto, ReadContext rc) {
    return new RadialDimension(proto, rc);
  }
}
