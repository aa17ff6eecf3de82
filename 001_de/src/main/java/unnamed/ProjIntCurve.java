/*
 * Curve subtype named proj_int_cur. After the common subtype data it holds a nested subcurve, an
 * extension interval from VERSION_212_0 on, and a flag stored under the SURFACE_SIDE tag.
 */
package unnamed;

public class ProjIntCurve extends IntCurveSubtype {

    public static final Supplier<ProjIntCurve> FACTORY = new ProjIntCurveFactory();

    private SubcurvePrimitive subcurve;

    /**
     * The extension interval.
     */
    private IntervalRange extension;
    private boolean inverted;

    public ProjIntCurve() {
        // Do nothing.
    }

    @Override
    public void read(final ObjectReader h) throws SatException {
        super.read(h);
        // readSubcurve knows only the ellipse and straight names, so any other nested type name
        // makes the read fail.
        this.subcurve = SubcurvePrimitive.readSubcurve(h);
        if (h.getVersion() >= VERSION_212_0) {
            extension = new IntervalRange(h);
        }
        inverted = h.readTagged(WireProperty.SURFACE_SIDE);
    }

    @Override
    public void write(final SatWriter pl1) {
        super.write(pl1);
        subcurve.write(pl1);
        if (pl1.getVersion() >= VERSION_212_0) {
            IntervalRange.writeBounds(pl1, extension);
        }
        pl1.writeFlag(WireProperty.SURFACE_SIDE, inverted);
    }

    @Override
    public String nameOf(final int version) {
        return "proj_int_cur";
    }
}
