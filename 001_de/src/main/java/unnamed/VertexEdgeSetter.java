/*
 * Reference listener that stores a resolved entity as the vertex's edge; it must be an Edge.
 */
package unnamed;

class VertexEdgeSetter implements ReferenceListener {

  final Vertex vertex;

  VertexEdgeSetter(Vertex vertexParent) {
    this.vertex = vertexParent;
  }

  @Override
  public void onResolved(SatEntity entity) {
    vertex.edge = (Edge) entity;
  }

}
