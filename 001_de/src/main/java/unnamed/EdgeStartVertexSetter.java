package unnamed;

/* package*/ class EdgeStartVertexSetter implements ReferenceListener
{

    final Edge edge;

    EdgeStartVertexSetter(Edge edge)
    {
        this.edge = edge;
    }

    /**
     * Called once the start vertex reference resolves.
     */
    public void onResolved(SatEntity value)
    {
        edge.startVertex = (Vertex) value;
    }
}
