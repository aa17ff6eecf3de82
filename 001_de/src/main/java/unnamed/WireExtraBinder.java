package unnamed;

class WireExtraBinder implements ReferenceListener {
    final WireShape shape;

    WireExtraBinder(WireShape shape) {
        this.shape = shape;
    }

    @Override
    public void onResolved(SatEntity entity) {
        shape.extra = (Subshell) entity;
    }
}
