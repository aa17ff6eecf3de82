/*
 * Deferred reference callback that sets a Coedge's next link once its index resolves; the value
 * must be a Coedge.
 */
package unnamed;

class NextLinkSetter implements ReferenceListener {

    final Coedge coedge;

    NextLinkSetter(final Coedge coedge) {
        this.coedge = coedge;
    }

    @Override
    public void onResolved(final SatEntity value) {
        this.coedge.next = (Coedge) value;
    }
}
