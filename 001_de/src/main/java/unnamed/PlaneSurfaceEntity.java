/*
 * Plane surface entity whose type name is built from two words and whose geometry is a new
 * PlaneSurface.
 */
package unnamed;

/**
 * Implementation of the plane surface 
 *
 */
public class PlaneSurfaceEntity extends SurfaceBase {

  public static final String NAME = AcisFormat.join("plane", "surface");

  @Override
  public String getTypeName(int version) {
    return NAME;
  }

  @Override
  protected SurfaceGeometry createSurface() {
    return new PlaneSurface();
  }

}
