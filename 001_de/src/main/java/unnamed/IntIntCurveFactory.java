/*
 * Supplier that returns a new IntIntCurve on each call; it backs IntIntCurve.FACTORY.
 */
package unnamed;

final class IntIntCurveFactory implements Supplier<IntIntCurve> {

    IntIntCurveFactory() {
        // Do nothing.
    }

    @Override
    public IntIntCurve get() {
        return new IntIntCurve();
    }
}
