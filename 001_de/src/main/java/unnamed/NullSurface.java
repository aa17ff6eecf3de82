package unnamed;

/**
 * The null surface implementation.
 *
 */
class NullSurface extends SurfaceGeometry {
  /**
   * One shared instance; the constructor is private.
   */
  public static final SurfaceGeometry INSTANCE = new NullSurface();

  private NullSurface() {
    // intentionally left empty
  }

  @Override
  public String typeName(int version) {
    return "null_surface";
  }

  /**
   * This surface has no fields. Reading and writing consume and emit nothing.
   */
  @Override
  public void readFrom(ObjectReader reader) {
    // intentionally left empty
  }

  @Override
  public void writeTo(SatWriter writer) {
    // intentionally left empty
  }

}
