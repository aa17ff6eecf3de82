package unnamed;

class LoopNextSetter implements ReferenceListener
{

    final Loop loop;

    LoopNextSetter(Loop loop)
    {
        this.loop = loop;
    }

    public void onResolved(SatEntity value)
    {
        // Sets the next loop in the face.
        loop.nextLoop = (Loop) value;
    }
}
