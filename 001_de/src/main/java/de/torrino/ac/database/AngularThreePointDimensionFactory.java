/*
 * Factory behind DimensionType.Angular3Point: builds an AngularThreePointDimension from a proto
 * and read context.
 */
package de.torrino.ac.database;

import unnamed.ReadContext;

final class AngularThreePointDimensionFactory implements DimensionFactory {

  @Override
  public Dimension<?> createEntity(DimensionProto proto, ReadContext rc) {
    return new AngularThreePointDimension(proto, rc);
  }
}
