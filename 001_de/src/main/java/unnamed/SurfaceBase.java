/*
 * Base surface entity that creates its geometry through createSurface, which subclasses override,
 * and reads or writes it after the superclass fields.
 */
package unnamed;

import de.torrino.autocad.CadRuntimeException;

/**
 * SurfaceBase is a base class for all ACIS surface implementations.
 *
 */
public class SurfaceBase extends Topology {

  private SurfaceGeometry surface;

  protected SurfaceGeometry createSurface() {
    throw new CadRuntimeException("Must not call this method!");
  }

  @Override
  protected void readFields(ObjectReader reader) throws SatException {
    super.readFields(reader);
    // Geometry is read and written only when the entity is not marked visited; otherwise the
    // surface stays unset.
    if (!isVisited()) {
      surface = createSurface();
      surface.readFrom(reader);
    }
  }

  @Override
  protected void writeFields(SatWriter writer) {
    super.writeFields(writer);
    if (!isVisited()) {
      surface.writeTo(writer);
    }
  }

  public SurfaceGeometry getSurface() {
    return surface;
  }

  @Override
  public String getTypeName(int version) {
    return "surface";
  }
}
