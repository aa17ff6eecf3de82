package unnamed;

/**
 * Registered under CurveKind.NAME; supplies a new CurveKind on each call.
 */
final class StraightCurveFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new CurveKind();
    }
}
