package unnamed;

import java.util.Collection;

public class Loop extends Topology
{
    Loop nextLoop;// null or next loop in face
    Coedge coedge;
    Face face;

    @Override
    protected void readFields(ObjectReader or) throws SatException
    {
        super.readFields(or);
        // The next loop is always set by a listener, so it stays null until resolved.
        int n=or.readIndex();
        if (n < 0)
            nextLoop = null;
        else
            or.bindEntity(n, new LoopNextSetter(this));
        or.bindEntity(or.readIndex(), new LoopCoedgeSetter(this));
        n=or.readIndex();
        if (n < 0)
            face = null;
        else
        {
            face = (Face) or.entityAt(n);
            if (face == null)
                or.bindEntity(n, new LoopFaceSetter(this));
        }
    }

    @Override
    protected void writeFields(SatWriter satWriter)
    {
        super.writeFields(satWriter);
        satWriter.writeEntity(nextLoop);
        satWriter.writeEntity(coedge);
        satWriter.writeEntity(face);
    }

    public Loop getNextLoop()
    {
        return nextLoop;
    }

    public Coedge getCoedge()
    {
        return coedge;
    }

    @SuppressWarnings("WeakerAccess")
    public Collection<Coedge> getCoedges()
    {
        // Walks the coedge chain and keeps only Coedge entries.
        return Collections2.ofType(collect(getCoedge()), Coedge.class);
    }

    public Topology getNextInChain()
    {
        // Loops chain through nextLoop for walk.
        return getNextLoop();
    }

    @Override
    public void accept(Triangulation triangulation)
    {
        // Triangulates every coedge linked from the first one.
        acceptChain(getCoedge(), triangulation);
    }

    @Override
    public String getTypeName(int version)
    {
        return "loop";
    }

}
