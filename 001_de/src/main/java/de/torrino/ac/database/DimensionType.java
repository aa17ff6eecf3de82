package de.torrino.ac.database;

import unnamed.ReadContext;

/**
 * The dimension types, each with its DXF subclass marker and a factory.
 */
public enum DimensionType {
  /**
   * The constant order sets the ordinals that computeTypeFlags writes into group 70, so do not
   * reorder or insert constants. Each constant pairs its DXF subclass marker with the factory that
   * builds its dimension class.
   */
  Standard("AcDbRotatedDimension", new RotatedDimensionFactory()),
  Aligned("AcDbAlignedDimension", new AlignedDimensionFactory()),
  Angular("AcDb2LineAngularDimension", new AngularDimensionFactory()),
  Diameter("AcDbDiametricDimension", new DiameterDimensionFactory()),
  Radius("AcDbRadialDimension", new RadialDimensionFactory()),
  Angular3Point("AcDb3PointAngularDimension", new AngularThreePointDimensionFactory()),
  Ordinate("AcDbOrdinateDimension", new OrdinateDimensionFactory());

  private final String dxfName;
  private final DimensionFactory factory;

  private DimensionType(String dxfName, DimensionFactory factory) {
    this.dxfName = dxfName;
    this.factory = factory;
  }

  /**
   * Returns the DXF subclass marker of this type,
   * e.g. <code>AcDbRotatedDimension</code> for {@link #Standard}.
   *
   * @return the DXF subclass marker
   */
  public String getDxfName() {
    return dxfName;
  }

  /**
   * Creates a new dimension entity for this type and the given proto object.
   *
   * @param proto The dimension to read
   * @param rc    The read context
   * @return the new dimension entity
   */
  public Dimension<?> createEntity(DimensionProto proto, ReadContext rc) {
    // Creation is delegated to the factory fixed for this constant.
    return factory.createEntity(proto, rc);
  }

  /**
   * All dimension types in an array of values.
   */
  private static final DimensionType[] VALUES = values();
}
