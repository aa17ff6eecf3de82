package unnamed;

class VertexPointSetter implements ReferenceListener {

  final Vertex vertex;

  VertexPointSetter(Vertex vertex) {
    this.vertex = vertex;
  }

  @Override
  public void onResolved(SatEntity entity) {
    // Sets vertexPoint once it is read; it must be a SatPoint.
    vertex.vertexPoint = (SatPoint) entity;
  }

}
