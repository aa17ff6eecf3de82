package unnamed;

/**
 * Registered under PlaneSurfaceEntity.NAME; supplies a new PlaneSurfaceEntity on each call.
 */
final class PlaneSurfaceFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        // A new entity on every call, so each parsed entity gets its own object.
        return new PlaneSurfaceEntity();
    }
}
