package unnamed;

class CurveLinkSetter implements ReferenceListener {

    final WireNode coedge;

    CurveLinkSetter(final WireNode coedge) {
        this.coedge = coedge;
    }

    /**
     * Sets the coedge's curve reference once its index is resolved.
     */
    @Override
    public void onResolved(final SatEntity value) {
        this.coedge.curve = (Topology) value;
    }
}
