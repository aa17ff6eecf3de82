package unnamed;

/**
 * Fills in the tail when its reference resolves; the entity must be a Coedge or the cast fails.
 */
class WireCoedgeBinder implements ReferenceListener {
    final WireShape shape;

    WireCoedgeBinder(WireShape shape) {
        this.shape = shape;
    }

    @Override
    public void onResolved(SatEntity entity) {
        // Overwrites firstCoedge on each call; a null entity passes the cast and is stored.
        shape.firstCoedge = (Coedge) entity;
    }
}
