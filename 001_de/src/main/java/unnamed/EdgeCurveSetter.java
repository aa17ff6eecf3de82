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
    public void onResolved(SatEntity value)
    {
        edge.curve = (Topology) value;
    }
}
