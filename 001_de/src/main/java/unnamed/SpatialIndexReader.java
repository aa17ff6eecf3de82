/*
 * Handler for SPATIAL_INDEX objects, created with false, so reading one only logs that it is
 * skipped.
 */
package unnamed;

/**
 * Handler for SPATIAL_INDEX objects.
 * <p><em>skipped</em></p>
 *
 */
class SpatialIndexReader extends SkippableObjectHandler {
  protected SpatialIndexReader() {
    super(false);
  }

  @Override
  public String getDxfName() {
    return "SPATIAL_INDEX";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbSpatialIndex";
  }
}
