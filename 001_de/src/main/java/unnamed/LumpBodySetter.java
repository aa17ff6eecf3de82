package unnamed;

class LumpBodySetter implements ReferenceListener
{

    final Lump lump;

    LumpBodySetter(Lump lump)
    {
        this.lump = lump;
    }

    /**
     * A null value is stored as is. Any entity that is not a Body throws ClassCastException.
     */
    public void onResolved(SatEntity value)
    {
        // Fills in the owning body when it is read after the lump.
        lump.body = (Body) value;
    }
}
