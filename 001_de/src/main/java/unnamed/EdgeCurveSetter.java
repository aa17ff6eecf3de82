package unnamed;

class EdgeCurveSetter implements ReferenceListener
{

    final Edge edge;

    EdgeCurveSetter(Edge edge)
    {
        this.edge = edge;
    }

    /**
     * Called once the curve reference resolves.
     */
    public void onResolved(Entity2 value)
    {
        edge.curve = (Topology) value;
    }
}
