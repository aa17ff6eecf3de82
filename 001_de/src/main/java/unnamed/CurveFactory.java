package unnamed;

/**
 * Registered under ConeSurfaceCurve.CONE_SURFACE_NAME; supplies a new ConeSurfaceCurve on each
 * call.
 */
final class CurveFactory implements Supplier<Entity2> {
    @Override
    public Entity2 get() {
        return new ConeSurfaceCurve();
    }
}
