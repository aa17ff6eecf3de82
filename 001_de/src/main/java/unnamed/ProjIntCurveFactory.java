/*
 * Supplier that returns a new, empty ProjIntCurve on each call; it backs ProjIntCurve.FACTORY.
 */
package unnamed;

final class ProjIntCurveFactory implements Supplier<ProjIntCurve> {

    ProjIntCurveFactory() {
        // Do nothing.
    }

    @Override
    public ProjIntCurve get() {
        return new ProjIntCurve();
    }
}
