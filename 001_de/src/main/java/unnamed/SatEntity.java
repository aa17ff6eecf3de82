package unnamed;

import java.util.Collection;

public class SatEntity implements SatConstants
{
    /**
     * Stays -1 until an index is set.
     */
    private int index = -1;
    SatEntity firstAttribute;// can be null
    private int historyId;
    private boolean visited;

    /**
     * Every record is closed by readEndOfRecord after its fields, so subclass readers must consume
     * all their fields.
     */
    public void read(ObjectReader or) throws SatException
    {
        readFields(or);
        or.readEndOfRecord();
    }

    /**
     * Record layout is index, type name, fields, then the record end.
     */
    public void write(SatWriter satWriter)
    {
        satWriter.writeInt(getIndex());
        // The type name may depend on the version being written.
        satWriter.writeIdentifier(getTypeName(satWriter.getVersion()));
        writeFields(satWriter);
        satWriter.endRecord();
    }

    protected void readFields(ObjectReader or) throws SatException
    {
        // A negative reference means the chain ends here; a forward reference is filled in later
        // by a listener.
        int n=or.readIndex();
        if (n < 0)
            firstAttribute = null;
        else {
            firstAttribute = or.entityAt(n);
            if (firstAttribute == null)
                or.bindEntity(n, new EntityLinkSetter(this));
        }
        // Older versions carry no history id, so -1 marks it as absent.
        if (or.getVersion() >= Sat.VERSION_EXTENDED)
            historyId = or.readInt();
        else
            historyId = -1;
    }

    protected void writeFields(SatWriter satWriter)
    {
        satWriter.writeEntity(firstAttribute);
        // The history id is written as a reference, while reading takes a plain int.
        if (satWriter.getVersion() >= Sat.VERSION_EXTENDED)
            satWriter.writeRef(historyId);
    }

    @SuppressWarnings("unused")
    public int getIndex()
    {
        return index;
    }

    @SuppressWarnings("unused")
    public void setIndex(int index)
    {
        this.index = index;
    }

    /**
     * Next entity in a chain; subclasses override.
     *
     * @return always <code>null</code>
     */
    public Topology getNextInChain()
    {
        return null;
    }

    /**
     * Visitor Pattern: subclasses call the appropriate method on the visitor.
     *
     * @param visitor the visitor
     */
    public void acceptVisitor(SatVisitor visitor)
    {
    }

    // see Edge#accept for an example
    public void accept(Triangulation triangulation)
    {
    }

    /**
     * Visit linked entities recursively - for triangulation or collection of
     * all connected entities.
     *
     * @param start   starting entity
     * @param visitor visitor to call
     */
    public static void walk(SatEntity start, SatEntityVisitor visitor)
    {
        // Follows getParent links; stops at null or on returning to start, so circular chains end
        // after one round.
        SatEntity current = start;
        while (null != current)
        {
            // The start entity is always visited first, even when it has no next entity.
            visitor.visit(current);
            // In this class getNextInChain returns null, so a plain entity is visited alone.
            current = current.getNextInChain();
            if (current == start)
                break;
        }
    }

    public static Collection<SatEntity> collect(Topology start)
    {
        EntityCollector collector = new EntityCollector();
        // The result lists entities in visiting order and includes start itself.
        walk(start, collector);
        return collector.getEntities();
    }

    public static void acceptChain(Topology start, Triangulation triangulation)
    {
        // Each entity in the chain handles its own triangulation.
        walk(start, new VisitorAdapter(triangulation));
    }

    protected void markVisited()
    {
        visited = true;
    }

    protected boolean isVisited()
    {
        return visited;
    }

    public String getTypeName(int version)
    {
        // The empty name is the default; subclasses supply their record names.
        return "";
    }

}
