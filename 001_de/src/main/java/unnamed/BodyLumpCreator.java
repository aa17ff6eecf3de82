package unnamed;

class BodyLumpCreator implements ReferenceListener
{

    final Body body;

    BodyLumpCreator(Body body)
    {
        this.body = body;
    }

    public void onResolved(SatEntity value)
    {
        // Builds a lump around the region so newer code can treat old bodies the same way.
        body.region = (Topology) value;
        body.firstLump = new Lump(body, body.region);
    }
}
