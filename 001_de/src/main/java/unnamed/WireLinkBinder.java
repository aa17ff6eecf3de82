package unnamed;

class WireLinkBinder implements ReferenceListener {
    final WireShape shape;

    WireLinkBinder(WireShape shape) {
        this.shape = shape;
    }

    @Override
    public void onResolved(SatEntity entity) {
        shape.link = entity;
    }
}
