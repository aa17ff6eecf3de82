/*
 * Factory behind DimensionType.Aligned: builds an AlignedDimension from a proto and read context.
 */
package de.torrino.ac.database;

import unnamed.ReadContext;

final class AlignedDimensionFactory implements DimensionFactory {
  @Override
  public Dimension<?> createEntity(DimensionProto proto, ReadContext rc) {
    return new AlignedDimension(proto, rc);
  }
}
