/*
 * Curve subtype named exact_int_cur. After the common subtype data it carries an extension
 * interval from VERSION_2_1 on, and from VERSION_215_0 on, start and end extension modes taken
 * from a fixed name table.
 */
package unnamed;

public class ExactIntCurve extends IntCurveSubtype {

    public static final Supplier<ExactIntCurve> FACTORY = new ExactIntCurveFactory();

    private static final String[] EXTEND_NAMES = {
            "EXTEND_213",
            "EXTEND_213_G2",
            "EXTEND_214_G2",
            "EXTEND_G1",
            "UNEXTENDED"
    };

    /**
     * The extension interval.
     */
    private IntervalRange extension;
    /**
     * Indexes into EXTEND_NAMES, written back as the names; both stay 0 when the file predates
     * VERSION_215_0.
     */
    private int startExtend;
    private int endExtend;

    public ExactIntCurve() {
        // Do nothing.
    }

    @Override
    public void read(final ObjectReader h) throws SatException {
        super.read(h);
        // These version gates must match the ones in write, so that a file reads back into the
        // same fields it was written from.
        if (h.getVersion() >= VERSION_2_1) {
            extension = new IntervalRange(h);
        }
        if (h.getVersion() >= VERSION_215_0) {
            startExtend = h.readEnum(EXTEND_NAMES);
            endExtend = h.readEnum(EXTEND_NAMES);
        }
    }

    @Override
    public void write(final SatWriter pl1) {
        super.write(pl1);
        if (pl1.getVersion() >= VERSION_2_1) {
            IntervalRange.writeBounds(pl1, extension);
        }
        if (pl1.getVersion() >= VERSION_215_0) {
            pl1.writeStrings(EXTEND_NAMES, startExtend);
            pl1.writeStrings(EXTEND_NAMES, endExtend);
        }
    }

    @Override
    public String nameOf(final int version) {
        return "exact_int_cur";
    }
}
