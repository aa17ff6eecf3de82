package unnamed;

/**
 * A vertex is the topological primitive that is the terminator for an edge.
 * The data members of a vertex are:
 * <ol>
 * <li>ptr to attached edge</li>
 * <li>ptr to vertex point</li>
 * </ol>
 *
 */
public class Vertex extends Topology {

  Edge edge;
  SatPoint vertexPoint;
  private int vertexFlags;

  @Override
  protected void readFields(ObjectReader reader) throws SatException {
    super.readFields(reader);

    // A negative index gives null. An edge already read is taken directly; otherwise a listener
    // sets it later.
    int index = reader.readIndex();
    if (index < 0) {
      edge = null;
    } else {
      edge = (Edge) reader.entityAt(index);
      if (edge == null) {
        reader.bindEntity(index, new VertexEdgeSetter(this));
      }
    }

    // Flags exist only from VERSION_212_0 on. Older files default them to 0, and they are written
    // only for those versions.
    if (reader.getVersion() >= VERSION_212_0) {
      vertexFlags = reader.readInt();
    } else {
      vertexFlags = 0;
    }

    index = reader.readIndex();
    if (index < 0) {
      vertexPoint = null;
    } else {
      vertexPoint = (SatPoint) reader.entityAt(index);
      if (vertexPoint == null) {
        reader.bindEntity(index, new VertexPointSetter(this));
      }
    }
  }

  @Override
  protected void writeFields(SatWriter writer) {
    // Written in read order.
    super.writeFields(writer);
    writer.writeEntity(edge);
    if (writer.getVersion() >= VERSION_212_0) {
      writer.writeRef(vertexFlags);
    }
    writer.writeEntity(vertexPoint);
  }

  public SatPoint getVertexPoint() {
    return vertexPoint;
  }

  @Override
  public void accept(Triangulation grid) {
    // Drawn as a degenerate edge from the vertex point's index to itself.
    int index = grid.vertexIndex(vertexPoint);
    grid.addEdgePair(index, index);
  }

  @Override
  public String getTypeName(int version) {
    return "vertex";
  }

}
