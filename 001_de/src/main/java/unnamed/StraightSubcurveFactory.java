/*
 * Supplier that returns a new, empty StraightSubcurve on each call; it backs
 * StraightSubcurve.FACTORY.
 */
package unnamed;

final class StraightSubcurveFactory implements Supplier<StraightSubcurve> {

    StraightSubcurveFactory() {
        // Do nothing.
    }

    @Override
    public StraightSubcurve get() {
        return new StraightSubcurve();
    }
}
