package unnamed;

class PartnerLinkSetter implements ReferenceListener {

    final WireNode coedge;

    PartnerLinkSetter(final WireNode coedge) {
        this.coedge = coedge;
    }

    /**
     * Sets the coedge's partner node once its index is resolved.
     */
    @Override
    public void onResolved(final SatEntity value) {
        this.coedge.partner = (WireNode) value;
    }
}
