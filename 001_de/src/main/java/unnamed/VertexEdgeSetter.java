package unnamed;

class VertexEdgeSetter implements ReferenceListener {

  final Vertex vertexParent;

  VertexEdgeSetter(Vertex vertexParent) {
    this.vertexParent = vertexParent;
  }

  @Override
  public void onResolved(SatEntity entity) {
    // Sets firstPrimitive once it is read; it must be an Edge.
    vertexParent.firstPrimitive = (Edge) entity;
  }

}
