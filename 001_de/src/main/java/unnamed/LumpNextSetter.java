package unnamed;

class LumpNextSetter implements ReferenceListener
{

    final Lump lump;

    LumpNextSetter(Lump lump)
    {
        this.lump = lump;
    }

    /**
     * A null value is stored as is. Any entity that is not a Lump throws ClassCastException.
     */
    public void onResolved(SatEntity value)
    {
        // Fills in the next lump when it is read after the lump.
        lump.nextLump = (Lump) value;
    }
}
