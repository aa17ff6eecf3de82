package unnamed;

/**
 * Fills in the tail when its reference resolves; the entity must be a Coedge or the cast fails.
 */
class WireTailBinder implements ReferenceListener {
    final WireShape shape;

    WireTailBinder(WireShape shape) {
        this.shape = shape;
    }

    @Override
    public void onResolved(SatEntity entity) {
        shape.tail = (Coedge) entity;
    }
}
