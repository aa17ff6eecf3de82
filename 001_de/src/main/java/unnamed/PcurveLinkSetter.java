package unnamed;

class PcurveLinkSetter implements ReferenceListener {

    final WireNode coedge;

    PcurveLinkSetter(final WireNode coedge) {
        this.coedge = coedge;
    }

    /**
     * Sets the coedge's pcurve once its index is resolved. No cast is applied.
     */
    @Override
    public void onResolved(final SatEntity value) {
        this.coedge.pcurve = value;
    }
}
