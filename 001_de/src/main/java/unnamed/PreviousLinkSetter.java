/*
 * Deferred reference callback that sets a Coedge's previous link once its index resolves; the
 * value must be a Coedge.
 */
package unnamed;

class PreviousLinkSetter implements ReferenceListener {

    final Coedge coedge;

    PreviousLinkSetter(final Coedge coedge) {
        this.coedge = coedge;
    }

    @Override
    public void onResolved(final SatEntity value) {
        this.coedge.previous = (Coedge) value;
    }
}
