package unnamed;

class WireLinkBinder implements ReferenceListener {
    final WireShape shape;

    WireLinkBinder(WireShape shape) {
        this.shape = shape;
    }

    @Override
    public void onResolved(Entity2 entity) {
        shape.link = entity;
    }
}
