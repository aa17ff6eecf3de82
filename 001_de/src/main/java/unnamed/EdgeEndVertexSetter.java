package unnamed;

class EdgeEndVertexSetter implements ReferenceListener
{

    final Edge edge;

    EdgeEndVertexSetter(Edge edge)
    {
        this.edge = edge;
    }

    /**
     * Called once the end vertex reference resolves.
     */
    public void onResolved(SatEntity value)
    {
        edge.endVertex = (Vertex) value;
    }
}
