/*
 * Stores a resolved reference in the body's firstWire, cast to WireShape.
 */
package unnamed;

class BodyWireSetter implements ReferenceListener
{

    final Body body;

    BodyWireSetter(Body body)
    {
        this.body = body;
    }

    public void onResolved(SatEntity value)
    {
        body.firstWire = (WireShape) value;
    }
}
