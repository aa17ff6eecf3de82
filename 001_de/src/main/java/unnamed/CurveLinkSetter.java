/*
 * Deferred reference callback that stores the entity resolved for a Coedge's last index in its
 * pcurve field.
 */
package unnamed;

class CurveLinkSetter implements ReferenceListener {

    final Coedge coedge;

    CurveLinkSetter(final Coedge coedge) {
        this.coedge = coedge;
    }

    @Override
    public void onResolved(final SatEntity value) {
        this.coedge.pcurve = (Topology) value;
    }
}
