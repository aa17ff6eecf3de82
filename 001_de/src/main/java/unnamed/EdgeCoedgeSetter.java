package unnamed;

class EdgeCoedgeSetter implements ReferenceListener
{

    final Edge edge;

    EdgeCoedgeSetter(Edge edge)
    {
        this.edge = edge;
    }

    /**
     * Called once the coedge reference resolves.
     */
    public void onResolved(SatEntity value)
    {
        edge.coedge = (Coedge) value;
    }
}
