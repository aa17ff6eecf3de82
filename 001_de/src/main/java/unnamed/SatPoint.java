package unnamed;

/**
 * A SatPoint object references a point defined as a point in 3-space.
 * <p>
 * The data members of a SatPoint entity, stored in the stated order are:
 * <ol>
 * <li>vertex point (point primitive)</li>
 * </ol>
 *
 */
public class SatPoint extends Topology {

  private Point2 vertexPrimitive;

  @Override
  protected void readFields(ObjectReader reader) throws SatException {
    // Base fields come first, then the point. writeFields keeps the same order.
    super.readFields(reader);
    vertexPrimitive = reader.readPoint();
  }

  @Override
  protected void writeFields(SatWriter writer) {
    super.writeFields(writer);
    AcisFormat.writePoint(writer, vertexPrimitive);
  }

  /**
   * @return the point
   */
  public Coords3D getPrimitive() {
    // Returns the stored point itself, typed as Coords3D.
    return vertexPrimitive;
  }

  /**
   * Transforms this primitive using the given {@code transform}
   *
   * @param transform the transform
   * @return a new transformed point
   */
  public Point2 transformPrimitive(Transform3D transform) {
    // The result comes from the transform, and the stored point is not reassigned.
    return transform.transform(vertexPrimitive);
  }

  @Override
  public void accept(Triangulation grid) {
    // A lone point is added as a degenerate edge from its index to itself.
    int index = grid.vertexIndex(this);
    grid.addEdgePair(index, index);
  }

  @Override
  public String getTypeName(int version) {
    // The same name is used for every version, matching the "point" registration.
    return "point";
  }
}
