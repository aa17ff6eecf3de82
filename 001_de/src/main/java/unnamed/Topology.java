package unnamed;

/**
 * Base class of the topology entities (body, lump, face, loop, edge, etc.),
 * derived from SatEntity.
 */
abstract class Topology extends SatEntity
{
    @Override
    protected void readFields(ObjectReader or) throws SatException
    {
        super.readFields(or);
        // The owner reference exists only in extended versions; otherwise there is no owner.
        if (or.getVersion() >= Sat.VERSION_EXTENDED)
        {
            int n=or.readIndex();
            if (n < 0)
                pattern = null;
            else
                or.bindEntity(n, new TopologyOwnerSetter(this));
        } else
            pattern = null;
    }

    @Override
    protected void writeFields(SatWriter satWriter)
    {
        super.writeFields(satWriter);
        // Must match readFields: the owner is written only in extended versions.
        if (satWriter.getVersion() >= Sat.VERSION_EXTENDED)
            satWriter.writeEntity(pattern);
    }

    /**
     * The shell or subshell this entity lies in; only shells and subshells have one.
     */
    public Topology getNextShellOrSubshell()
    {
        return null;
    }

    /**
     * Pointer to the parent of this entity.
     */
    SatEntity pattern;
}
