/*
 * Presents another entity under a type name given by the caller. Field reading and writing go to
 * the wrapped entity and are followed by one raw text block, and the index is read from and stored
 * in the wrapped entity. The constructor marks the wrapped entity as visited.
 */
package unnamed;

public class NamedCurveWrapper extends Topology {

    private final String label;
    private final SatEntity wrapped;

    private String text;

    public NamedCurveWrapper(final String label, final SatEntity wrapped) {
        this.label = label;
        this.wrapped = wrapped;
        wrapped.markVisited();
    }

    @Override
    protected void readFields(final ObjectReader h) throws SatException {
        this.wrapped.readFields(h);
        // The raw block follows the wrapped fields, so read and write must keep this order.
        this.text = h.readRawBlock();
    }

    @Override
    protected void writeFields(final SatWriter pl1) {
        this.wrapped.writeFields(pl1);
        pl1.writeToken(this.text);
    }

    @Override
    public int getIndex() {

        return this.wrapped.getIndex();
    }

    @Override
    public void setIndex(final int index) {

        this.wrapped.setIndex(index);
    }

    @Override
    public String getTypeName(final int version) {

        return this.label;
    }
}
