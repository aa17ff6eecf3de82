/*
 * Deferred reference callback that stores the resolved entity in the WireShape's bodyOrShell
 * field, with no cast.
 */
package unnamed;

class FirstChildSetter implements ReferenceListener {

    final WireShape owner;

    FirstChildSetter(final WireShape owner) {
        this.owner = owner;
    }

    @Override
    public void onResolved(final SatEntity value) {
        this.owner.bodyOrShell = value;
    }
}
