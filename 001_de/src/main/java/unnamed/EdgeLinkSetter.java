/*
 * Deferred reference callback that sets a Coedge's edge once its index resolves; the value must be
 * an Edge.
 */
package unnamed;

class EdgeLinkSetter implements ReferenceListener {

    final Coedge coedge;

    EdgeLinkSetter(final Coedge coedge) {
        this.coedge = coedge;
    }

    @Override
    public void onResolved(final SatEntity value) {
        this.coedge.edge = (Edge) value;
    }
}
