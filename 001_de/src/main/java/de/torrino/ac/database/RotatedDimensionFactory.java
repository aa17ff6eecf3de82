/*
 * Factory behind DimensionType.Standard: builds a RotatedDimension from a proto and read context.
 */
package de.torrino.ac.database;

import unnamed.ReadContext;

final class RotatedDimensionFactory implements DimensionFactory {
  @Override
  public Dimension<?> createEntity(DimensionProto proto, ReadContext rc) {
    return new RotatedDimension(proto, rc);
  }
}
