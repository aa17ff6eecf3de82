/*
 * Subtype named int_int_cur that adds no fields, so it reads and writes only what IntCurveSubtype
 * handles.
 */
package unnamed;

public class IntIntCurve extends IntCurveSubtype {

    public static final Supplier<IntIntCurve> FACTORY = new IntIntCurveFactory();

    public IntIntCurve() {
        // Do nothing.
    }

    @Override
    public String nameOf(final int version) {
        return "int_int_cur";
    }
}
