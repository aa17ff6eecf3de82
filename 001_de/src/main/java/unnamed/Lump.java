package unnamed;

public class Lump extends Topology
{
    Lump nextLump;// Pointer to next lump in body.
    Topology shell;   //shell first node, called region at older version
    Body body;

    public Lump()
    {
    }

    /**
     * Used to wrap a region from older files into a lump.
     */
    public Lump(Body body, Topology shell)
    {
        this.body = body;
        this.shell = shell;
    }

    @Override
    protected void readFields(ObjectReader or) throws SatException
    {
        super.readFields(or);
        int n=or.readIndex();
        if (n < 0)
            nextLump = null;
        else
            or.bindEntity(n, new LumpNextSetter(this));
        // The shell reference goes to a listener even when negative.
        or.bindEntity(or.readIndex(), new LumpShellSetter(this));
        n=or.readIndex();
        if (n < 0)
            body = null;
        else
        {
            body = (Body) or.entityAt(n);
            if (body == null)
                or.bindEntity(n, new LumpBodySetter(this));
        }
    }

    @Override
    protected void writeFields(SatWriter satWriter)
    {
        super.writeFields(satWriter);
        satWriter.writeEntity(nextLump);
        satWriter.writeEntity(shell);
        satWriter.writeEntity(body);
    }

    public Lump getNextLump()
    {
        return nextLump;
    }

    public Topology getShell()
    {
        return shell;
    }

    /**
     * Lumps chain through nextLump for walk.
     */
    public Topology getNextInChain()
    {
        // Returns null at the end of the chain, which stops walk.
        return getNextLump();
    }

    @Override
    public void accept(Triangulation triangulation)
    {
        // Triangulates the shell chain of this lump.
        acceptChain(getShell(), triangulation);
    }

    @Override
    public String getTypeName(int version)
    {
        return "lump";
    }

}
