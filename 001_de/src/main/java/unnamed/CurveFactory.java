package unnamed;

/**
 * Registered under ConeSurfaceCurve.CONE_SURFACE_NAME; supplies a new ConeSurfaceCurve on each
 * call.
 */
final class CurveFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new ConeSurfaceCurve();
    }
}
