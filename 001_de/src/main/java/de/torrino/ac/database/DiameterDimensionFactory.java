/*
 * Factory behind DimensionType.Diameter: builds a DiameterDimension from a proto and read context.
 */
package de.torrino.ac.database;

import unnamed.ReadContext;

final class DiameterDimensionFactory implements DimensionFactory {

  @Override
  public Dimension<?> createEntity(DimensionProto proto, ReadContext rc) {
    return new DiameterDimension(proto, rc);
  }
}
