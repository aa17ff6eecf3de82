package unnamed;

/**
 * Registered as "transform"; supplies a new Transform3 for each record.
 */
final class TransformFactory implements Supplier<Entity2> {
    @Override
    public Entity2 get() {
        return new Transform3();
    }
}
