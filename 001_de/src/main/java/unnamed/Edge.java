package unnamed;

public class Edge extends Topology
{
    Vertex startVertex;
    private double startParam;
    Vertex endVertex;
    private double endParam;
    Coedge coedge;
    Topology curve;
    private boolean sense;
    private String label;

    @Override
    protected void readFields(ObjectReader or) throws SatException
    {
        super.readFields(or);
        // The start vertex is always resolved through a listener, even when already read, so it
        // stays null until the reader resolves it.
        or.bindEntity(or.readIndex(), new EdgeStartVertexSetter(this));
        // Inside the version gap the parameters are not stored; the defaults 0.0 and 1.0 stand in
        // for the full range.
        if (or.getVersion() >= Sat.VERSION_PARAM_GAP_START && or.getVersion() < Sat.VERSION_PARAM_GAP_END)
            startParam = 0.0;
        else
            startParam = or.readDouble();
        or.bindEntity(or.readIndex(), new EdgeEndVertexSetter(this));
        if (or.getVersion() >= Sat.VERSION_PARAM_GAP_START && or.getVersion() < Sat.VERSION_PARAM_GAP_END)
            endParam = 1.0;
        else
            endParam = or.readDouble();
        // A negative reference means no coedge; otherwise use the entity if already read, else
        // wait for it.
        int n = or.readIndex();
        if (n < 0)
            coedge = null;
        else
        {
            coedge = (Coedge) or.entityAt(n);
            if (coedge == null)
                or.bindEntity(n, new EdgeCoedgeSetter(this));
        }
        n = or.readIndex();
        if (n < 0) {
            curve = null;
        } else {
            curve = (Topology) or.entityAt(n);
            if (curve == null)
                or.bindEntity(n, new EdgeCurveSetter(this));
        }
        sense = or.readTagged(WireProperty.SENSE);
        // The label exists only from the end of the parameter gap onward.
        if (or.getVersion() >= Sat.VERSION_PARAM_GAP_END)
            label = or.readString();
    }

    /**
     * Must write fields in exactly the order readFields reads them, with the same version checks.
     */
    @Override
    protected void writeFields(SatWriter satWriter)
    {
        super.writeFields(satWriter);
        satWriter.writeEntity(startVertex);
        if (satWriter.getVersion() < Sat.VERSION_PARAM_GAP_START || satWriter.getVersion() >= Sat.VERSION_PARAM_GAP_END)
            satWriter.writeDouble(startParam);
        satWriter.writeEntity(endVertex);
        if (satWriter.getVersion() < Sat.VERSION_PARAM_GAP_START || satWriter.getVersion() >= Sat.VERSION_PARAM_GAP_END)
            satWriter.writeDouble(endParam);
        satWriter.writeEntity(coedge);
        satWriter.writeEntity(curve);
        satWriter.writeFlag(WireProperty.SENSE, sense);
        if (satWriter.getVersion() >= Sat.VERSION_PARAM_GAP_END)
            satWriter.writeString(label);
    }

    @Override
    public void accept(Triangulation triangulation)
    {
        // Needs both vertices resolved; a null vertex throws here.
        triangulation.addEdge(getStartVertex().getVertexPoint(), getEndVertex().getVertexPoint());
    }

    public Vertex getStartVertex() {
        return startVertex;
    }

    public Vertex getEndVertex()
    {
        return endVertex;
    }

    public Topology getCurve() {
        return curve;
    }


    @Override
    public String getTypeName(int version)
    {
        return "edge";
    }
}
