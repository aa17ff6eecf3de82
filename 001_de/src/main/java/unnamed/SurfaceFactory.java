package unnamed;

/**
 * Registered as "surface"; supplies a new SurfaceBase for each record.
 */
final class SurfaceFactory implements Supplier<Entity2> {
    @Override
    public Entity2 get() {
        return new SurfaceBase();
    }
}
