/*
 * Subcurve named intcurve. It reads a flag, then a nested curve subtype, then the base parameter
 * interval, and hands drawing to that subtype.
 */
package unnamed;

public class IntCurvePrimitive extends SubcurvePrimitive {

    static final String[] APPROX_NAMES = {
            "full",
            "summary",
            "none",
            "historical",
            "optimal",
    };

    static final String[] CLOSURE_NAMES = {
            "OPEN",
            "CLOSED",
            "PERIODIC",
            "CLOSURE_UNSET",
    };

    private boolean closed;
    private IntCurveSubtype geometry;

    public IntCurvePrimitive() {
        super();
    }

    @Override
    public void read(final ObjectReader h) throws SatException {
        // The leading flag is stored under the SENSE tag but kept as closed; read and write must
        // both keep the order flag, subtype, interval.
        closed = h.readTagged(WireProperty.SENSE);
        geometry = IntCurveSubtype.read2(h.readSubtype());
        super.read(h);
    }

    @Override
    public void write(final SatWriter pl1) {
        pl1.writeFlag(WireProperty.SENSE, closed);
        IntCurveSubtype.write(pl1, geometry);
        super.write(pl1);
    }

    @Override
    public String nameOf(final int version) {
        return "intcurve";
    }

    @Override
    public void draw(final Loop coedge, final DelegatingCurve edge, final Coedge wireNode, final PointSequence ps, final NumericTolerance tc) {
        // geometry is set only by read, so draw depends on read having run first.
        geometry.draw(coedge, edge, wireNode, ps, tc);
    }
}
