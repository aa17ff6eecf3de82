/*
 * Stores the resolved SAT entity in the shape's bodyOrShell field when the reference resolves.
 */
package unnamed;

class WireOwnerBinder implements ReferenceListener {
    final WireShape shape;

    WireOwnerBinder(WireShape shape) {
        this.shape = shape;
    }

    @Override
    public void onResolved(SatEntity entity) {
        shape.bodyOrShell = entity;
    }
}
