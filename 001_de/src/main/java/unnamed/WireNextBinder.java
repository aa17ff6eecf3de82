/*
 * Sets the wire's next wire once the referenced entity resolves; anything but a WireShape fails
 * the cast.
 */
package unnamed;

class WireNextBinder implements ReferenceListener {
    final WireShape shape;

    WireNextBinder(WireShape shape) {
        this.shape = shape;
    }

    @Override
    public void onResolved(SatEntity entity) {
        shape.nextWire = (WireShape) entity;
    }
}
