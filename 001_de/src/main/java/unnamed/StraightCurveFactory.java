package unnamed;

/**
 * Registered under StraightCurve.NAME; supplies a new StraightCurve on each call.
 */
final class StraightCurveFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        // Each call returns a new instance, so entities that are read never share state.
        return new StraightCurve();
    }
}
