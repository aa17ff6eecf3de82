package unnamed;

import java.awt.Shape;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class of the surface geometries in an ACIS file.
 * <p>
 * The concrete surface type is looked up by its type name when reading.
 *
 */
public abstract class SurfaceGeometry implements SatConstants {

  /**
   * Maps each type name read from the file to the factory for its surface.
   */
  private static final Map<String, Supplier<? extends SurfaceGeometry>> surfaceTypes = new HashMap<>();

  static {
    // Every null_surface read gets this one shared instance; the other types get a new object per
    // read.
    surfaceTypes.put("null_surface", () -> NullSurface.INSTANCE);
    surfaceTypes.put("plane", PlaneSurface::new);
    surfaceTypes.put("cone", ConeSurface::new);
  }

  /**
   * Parameter range along u, unbounded unless the file bounds it.
   */
  private ParameterRange rangeU = new IntervalRange(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);

  /**
   * Parameter range along v, unbounded unless the file bounds it.
   */
  private ParameterRange rangeV = new IntervalRange(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);

  /**
   * Returns the name of this surface type in the file.
   *
   * @param version the file format version
   * @return the type name
   */
  public abstract String typeName(int version);

  /**
   * Reads the fields common to all surfaces: the parameter bounds, stored from version 1.6 on.
   * Subclasses read their own fields first and call this last.
   *
   * @param reader the reader to use
   * @throws SatException if reading fails
   */
  public void readFrom(ObjectReader reader) throws SatException {
    // Files before 1.6 hold no bounds, so both ranges stay unbounded.
    if (reader.getVersion() >= VERSION_1_6) {
      // The u bounds come before the v bounds; writeTo must keep this order.
      rangeU = new IntervalRange(reader);
      rangeV = new IntervalRange(reader);
    }
  }

  /**
   * Writes the fields common to all surfaces, mirroring {@link #readFrom(ObjectReader)}.
   *
   * @param writer the writer to use
   */
  public void writeTo(SatWriter writer) {
    if (writer.getVersion() >= VERSION_1_6) {
      // Same order and version check as readFrom, so a written file reads back the same.
      IntervalRange.writeBounds(writer, rangeU);
      IntervalRange.writeBounds(writer, rangeV);
    }
  }

  @Override
  public void read(ObjectReader reader) throws SatException {
    // Same as readFrom; readSurface calls readFrom directly, not this method.
    readFrom(reader);
  }

  @Override
  public void write(SatWriter writer) {
    writeTo(writer);
  }

  /**
   * Returns the mapping between the parameter plane and the model space of this surface.
   *
   * @return the mapping, or {@code null} if the surface has none
   */
  public PointMapper getMapping() {
    // A surface with no mapping also adds no edges in tessellate.
    return null;
  }

  /**
   * @return the parameter range along u
   */
  protected ParameterRange getRangeU() {
    return rangeU;
  }

  /**
   * @return the parameter range along v
   */
  protected ParameterRange getRangeV() {
    return rangeV;
  }

  /**
   * Returns the range the boundary of a face is clipped to in the parameter plane.
   *
   * @return the u range of this surface
   */
  protected ParameterRange createRangeU() {
    // Defaults to the stored range; subclasses can return something else.
    return getRangeU();
  }

  /**
   * Returns the range covering the whole surface in the parameter plane.
   *
   * @return the v range of this surface
   */
  protected ParameterRange createRangeV() {
    return getRangeV();
  }

  /**
   * Adds the edges of a face boundary on this surface to the triangulation. A surface without a
   * mapping between parameter plane and model space adds no edges.
   *
   * @param grid     the triangulation
   * @param boundary the boundary of the face in the parameter plane
   * @param map      the mapping of this surface
   */
  protected void tessellate(Triangulation grid, Shape boundary, PointMapper map) {
    // Only surfaces with a mapping can place parameter points in model space; they override this.
  }

  /**
   * Returns the boundary of a wire in the parameter plane of this surface.
   *
   * @param wire the wire
   * @return the boundary, or {@code null} if this surface has no parameter plane
   */
  protected ClosableShape buildPath(Coedge wire) {
    // Callers must handle null for surfaces without a parameter plane.
    return null;
  }

  /**
   * Reads a surface: its type name, then its data.
   *
   * @param reader the reader to use
   * @return the surface read
   * @throws SatException if reading fails or the surface type is unknown
   */
  public static SurfaceGeometry readSurface(ObjectReader reader) throws SatException {
    // A null name, or one that is not registered, finds no factory and throws below.
    String typeName = reader.readNullableString();
    Supplier<? extends SurfaceGeometry> factory = surfaceTypes.get(typeName);
    if (factory == null) {
      throw new SatException(String.format("Unknown type of surface: %s!", typeName));
    }
    // The type name comes first, then the data, the same order writeSurface writes.
    SurfaceGeometry result = factory.get();
    result.readFrom(reader);
    return result;
  }

  /**
   * Writes a surface: its type name, then its data.
   *
   * @param writer  the writer to use
   * @param surface the surface to write
   */
  public static void writeSurface(SatWriter writer, SurfaceGeometry surface) {
    // The type name may depend on the version being written.
    writer.writeIdentifier(surface.typeName(writer.getVersion()));
    surface.writeTo(writer);
  }
}
