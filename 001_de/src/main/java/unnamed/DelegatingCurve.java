/*
 * Reads, writes and draws a curve record whose own data sits in a Subcurve delegate. Reading takes
 * the Topology fields first and then the delegate, and writing keeps the same order so that a
 * written record reads back. The delegate comes from createDelegate unless isNullDelegate reports
 * true, in which case nothing is read or written for it. The type name is always "curve".
 */
package unnamed;

import de.torrino.autocad.CadRuntimeException;

/**
 * Curve whose data is read, written and drawn by a delegate.
 */
public class DelegatingCurve extends Topology implements Subcurve {
    protected Subcurve delegate;

    @Override
    protected void readFields(ObjectReader reader) throws SatException {
        super.readFields(reader);
        readDelegate(reader);
    }

    @Override
    protected void writeFields(SatWriter writer) {
        super.writeFields(writer);
        writeDelegate(writer);
    }

    /**
     * When isNullDelegate() is false, a subclass must override createDelegate, because the base
     * version throws.
     */
    protected void readDelegate(ObjectReader reader) throws SatException {
        // When isNullDelegate is true, nothing is read and delegate keeps its value, which is null
        // on a fresh instance.
        if (!isNullDelegate()) {
            delegate = createDelegate();
            delegate.read(reader);
        }
    }

    protected void writeDelegate(SatWriter writer) {
        if (!isNullDelegate()) delegate.write(writer);
    }

    protected Subcurve createDelegate() {
        throw new CadRuntimeException("Not implemented!");
    }

    public Subcurve getDelegate() {
        return delegate;
    }

    @Override
    public void draw(Loop lp, DelegatingCurve c, Coedge e, PointSequence pl, NumericTolerance ctx) {
        // Null-delegate curves never create a delegate, so drawing them does nothing.
        if (delegate != null) {
            delegate.draw(lp, c, e, pl, ctx);
        }
    }

    public boolean isNullDelegate() {
        return false;
    }

    @Override
    public String getTypeName(int index) {
        return "curve";
    }

    @Override
    public String nameOf(int version) {
        return getTypeName(version);
    }
}
