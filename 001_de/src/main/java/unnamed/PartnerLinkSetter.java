/*
 * Deferred reference callback that sets a Coedge's partner link once its index resolves; the value
 * must be a Coedge.
 */
package unnamed;

class PartnerLinkSetter implements ReferenceListener {

    final Coedge coedge;

    PartnerLinkSetter(final Coedge coedge) {
        this.coedge = coedge;
    }

    @Override
    public void onResolved(final SatEntity value) {
        this.coedge.partner = (Coedge) value;
    }
}
