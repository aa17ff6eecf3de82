package unnamed;

class SecondChildSetter implements ReferenceListener {

    final WireShape owner;

    SecondChildSetter(final WireShape owner) {
        this.owner = owner;
    }

    /**
     * Stores the resolved entity as the owner's extra data. The cast requires Subshell.
     */
    @Override
    public void onResolved(final SatEntity value) {
        this.owner.subshell = (Subshell) value;
    }
}
