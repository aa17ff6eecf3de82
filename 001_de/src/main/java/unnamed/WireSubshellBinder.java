/*
 * Stores the resolved SAT entity, cast to Subshell, in the shape's subshell field.
 */
package unnamed;

class WireSubshellBinder implements ReferenceListener {
    final WireShape shape;

    WireSubshellBinder(WireShape shape) {
        this.shape = shape;
    }

    @Override
    public void onResolved(SatEntity entity) {
        shape.subshell = (Subshell) entity;
    }
}
