package unnamed;

class LoopCoedgeSetter implements ReferenceListener
{

    final Loop loop;

    LoopCoedgeSetter(Loop loop)
    {
        this.loop = loop;
    }

    public void onResolved(SatEntity value)
    {
        // Sets the first coedge of the loop.
        loop.coedge = (Coedge) value;
    }
}
