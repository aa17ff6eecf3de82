package unnamed;

class BodyLumpSetter implements ReferenceListener
{

    final Body body;

    BodyLumpSetter(Body body)
    {
        this.body = body;
    }

    public void onResolved(SatEntity value)
    {
        // Sets the first lump of the body.
        body.firstLump = (Lump) value;
    }
}
