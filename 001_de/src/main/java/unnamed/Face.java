package unnamed;

public class Face extends Topology
{
    Face nextFace;
    Loop loop;
    Topology shell;
    Subshell subshell;
    Topology surface;
    private boolean sense;
    private boolean hasSecondary, secondary;

    @Override
    protected void readFields(ObjectReader or) throws SatException
    {
        super.readFields(or);
        // The next face is always set through a listener, so it stays null until resolved.
        int n = or.readIndex();
        if (n < 0)
            nextFace = null;
        else
            or.bindEntity(n, new FaceNextSetter(this));
        // The loop reference goes to a listener even when negative; that case depends on how the
        // reader handles it.
        or.bindEntity(or.readIndex(), new FaceLoopSetter(this));
        n = or.readIndex();
        if (n < 0)
        {
            shell = null;
        } else
        {
            shell = (Topology) or.entityAt(n);
            if (shell == null)
                or.bindEntity(n, new FaceShellSetter(this));
        }
        n = or.readIndex();
        if (n < 0)
        {
            subshell = null;
        } else
        {
            subshell = (Subshell) or.entityAt(n);
            if (subshell == null)
                or.bindEntity(n, new FaceSubshellSetter(this));
        }
        n = or.readIndex();
        if (n < 0)
        {
            surface = null;
        } else
        {
            surface = (Topology) or.entityAt(n);
            if (surface == null)
                or.bindEntity(n, new FaceSurfaceSetter(this));
        }
        sense = or.readTagged(WireProperty.SENSE);
        // Secondary flags exist only from this version; SECONDARY is stored only when
        // HAS_SECONDARY is set.
        if (or.getVersion() >= Sat.VERSION_FACE_SECONDARY)
        {
            hasSecondary = or.readTagged(WireProperty.SIDEDNESS);
            if (hasSecondary)
                secondary = or.readTagged(WireProperty.DIRECTION);
            else
                secondary = false;
        } else
        {
            hasSecondary = false;
            secondary = false;
        }
    }

    @Override
    protected void writeFields(SatWriter satWriter)
    {
        super.writeFields(satWriter);
        satWriter.writeEntity(nextFace);
        satWriter.writeEntity(loop);
        satWriter.writeEntity(shell);
        satWriter.writeEntity(subshell);
        satWriter.writeEntity(surface);
        satWriter.writeFlag(WireProperty.SENSE, sense);
        // Mirrors the read order, so SECONDARY is left out when hasSecondary is false.
        if (satWriter.getVersion() >= Sat.VERSION_FACE_SECONDARY)
        {
            satWriter.writeFlag(WireProperty.SIDEDNESS, hasSecondary);
            if (hasSecondary)
                satWriter.writeFlag(WireProperty.DIRECTION, secondary);
        }
    }

    public Face getNextFace()
    {
        return nextFace;
    }

    public Loop getLoop()
    {
        return loop;
    }

    /**
     * Faces chain through nextFace, so walk covers all the faces after this one.
     */
    public Topology getNextInChain()
    {
        return getNextFace();
    }

    @Override
    public void accept(Triangulation triangulation)
    {
        // Modified surfaces supply their own acceptor for the loop; all other faces triangulate
        // the loop chain directly.
        if ((surface != null) && (surface instanceof ModifiedSurface)) {
            ModifiedSurface ms = (ModifiedSurface)surface;
            ms.getAcceptor().accept(this.getLoop(), triangulation);
        } else {
            acceptChain(this.getLoop(), triangulation);
        }

    }

    public String getTypeName(int version)
    {
        return "face";
    }
}
