package unnamed;

class BodyTransformSetter implements ReferenceListener
{

    final Body body;

    BodyTransformSetter(Body body)
    {
        this.body = body;
    }

    public void onResolved(SatEntity value)
    {
        // Sets the transform when it resolves.
        body.transform = (WireShape) value;
    }
}
