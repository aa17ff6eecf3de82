package unnamed;

class PreviousLinkSetter implements ReferenceListener {

    final WireNode coedge;

    PreviousLinkSetter(final WireNode coedge) {
        this.coedge = coedge;
    }

    /**
     * Sets the coedge's previous node once its index is resolved.
     */
    @Override
    public void onResolved(final SatEntity value) {
        this.coedge.previous = (WireNode) value;
    }
}
