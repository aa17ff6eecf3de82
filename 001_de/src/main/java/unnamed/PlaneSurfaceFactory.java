package unnamed;

/**
 * Registered under PlaneSurfaceType.NAME; supplies a new PlaneSurfaceType on each call.
 */
final class PlaneSurfaceFactory implements Supplier<Entity2> {
    @Override
    public Entity2 get() {
        return new PlaneSurfaceType();
    }
}
