package unnamed;

/**
 * Registered under PlaneSurfaceType.NAME; supplies a new PlaneSurfaceType on each call.
 */
final class PlaneSurfaceFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new PlaneSurfaceType();
    }
}
