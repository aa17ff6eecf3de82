package unnamed;

class BodyAttribSetter implements ReferenceListener
{

    final Body body;

    BodyAttribSetter(Body body)
    {
        this.body = body;
    }

    public void onResolved(SatEntity value)
    {
        // Sets the body attribute when it resolves.
        body.attribute = (SatTransform) value;
    }
}
