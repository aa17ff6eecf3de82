package unnamed;

class TopologyOwnerSetter implements ReferenceListener
{

    final Topology topology;

    TopologyOwnerSetter(Topology topology)
    {
        this.topology = topology;
    }

    public void onResolved(SatEntity value)
    {
        // Sets the owner once the referenced entity is read.
        topology.pattern = value;
    }
}
