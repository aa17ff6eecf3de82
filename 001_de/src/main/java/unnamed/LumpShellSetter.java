package unnamed;

class LumpShellSetter implements ReferenceListener
{

    final Lump lump;

    LumpShellSetter(Lump lump)
    {
        this.lump = lump;
    }

    /**
     * A null value is stored as is. Any entity that is not a Topology throws ClassCastException.
     */
    public void onResolved(SatEntity value)
    {
        // Fills in the first shell when it is read after the lump.
        lump.shell = (Topology) value;
    }
}
