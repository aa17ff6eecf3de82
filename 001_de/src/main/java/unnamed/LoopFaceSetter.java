package unnamed;

class LoopFaceSetter implements ReferenceListener
{

    final Loop loop;

    LoopFaceSetter(Loop loop)
    {
        this.loop = loop;
    }

    public void onResolved(SatEntity value)
    {
        // Fills in the owning face when it is read after the loop.
        loop.face = (Face) value;
    }
}
