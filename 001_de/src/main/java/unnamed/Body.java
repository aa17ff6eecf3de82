package unnamed;

public class Body extends Topology
{
    Lump firstLump;
    Topology region;
    WireShape firstWire;
    SatTransform transform;

    @Override
    protected void readFields(ObjectReader or) throws SatException
    {
        super.readFields(or);
        // Before lump versions the body points straight at a region.
        if (or.getVersion() < Sat.VERSION_LUMP_REGION)
        {
            // older versions reference the region directly; a lump is created around it
            int lumpNr = or.readIndex();
            // Only positive references count; zero is treated the same as none.
            if (lumpNr > 0)
                or.bindEntity(lumpNr, new BodyLumpCreator(this));
            else
            {
                region = null;
                firstLump = null;
            }
        } else
            or.bindEntity(or.readIndex(), new BodyLumpSetter(this));
        // Transform and attribute are always resolved through listeners.
        or.bindEntity(or.readIndex(), new BodyWireSetter(this));
        or.bindEntity(or.readIndex(), new BodyTransformSetter(this));
    }

    @Override
    protected void writeFields(SatWriter satWriter)
    {
        super.writeFields(satWriter);
        // Older versions write the region in place of the lump.
        if (satWriter.getVersion() < Sat.VERSION_LUMP_REGION)
            satWriter.writeEntity(region);
        else
            satWriter.writeEntity(firstLump);
        satWriter.writeEntity(firstWire);
        satWriter.writeEntity(transform);
    }

    public Topology getRegion()
    {
        return region;
    }

    public WireShape getFirstWire()
    {
        return firstWire;
    }

    public void acceptVisitor(SatVisitor visitor)
    {
        visitor.visit(this);
    }

    public void accept(Triangulation triangulation)
    {
        try
        {
            // beginBody gets null when there is no transform; endBody runs in finally, so begin
            // and end always pair even on exceptions.
            triangulation.beginBody(transform != null ? transform.getMatrix() : null);
            acceptChain(firstLump, triangulation);
            // The region chain is triangulated only when no lump wraps it; the transform chain follows the lumps.
            if (firstLump == null)
                acceptChain(getRegion(), triangulation);
            acceptChain(getFirstWire(), triangulation);
        } finally
        {
            triangulation.endBody();
        }
    }

    public String getTypeName(int version)
    {
        return "body";
    }

}
