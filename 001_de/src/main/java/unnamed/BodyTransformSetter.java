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
        // Sets the body attribute when it resolves.
        body.transform = (SatTransform) value;
    }
}
