/*
 * Supplier that returns a new, empty ExactIntCurve on each call; it backs ExactIntCurve.FACTORY.
 */
package unnamed;

final class ExactIntCurveFactory implements Supplier<ExactIntCurve> {

    ExactIntCurveFactory() {
        // Do nothing.
    }

    @Override
    public ExactIntCurve get() {
        return new ExactIntCurve();
    }
}
