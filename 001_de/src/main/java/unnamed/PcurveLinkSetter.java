/*
 * Deferred reference callback that stores a resolved entity of any type in a Coedge's loopOrWire
 * field.
 */
package unnamed;

class PcurveLinkSetter implements ReferenceListener {

    final Coedge coedge;

    PcurveLinkSetter(final Coedge coedge) {
        this.coedge = coedge;
    }

    @Override
    public void onResolved(final SatEntity value) {
        this.coedge.loopOrWire = value;
    }
}
