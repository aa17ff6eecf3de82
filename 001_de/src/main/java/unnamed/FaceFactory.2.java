package unnamed;

/**
 * Registered under PlaneSurfaceType.NAME; supplies a new PlaneSurfaceType on each call.
 */
final class FaceFactory implements Supplier<Entity2> {
    @Override
    public Entity2 get() {
        return new PlaneSurfaceType();
    }
}
