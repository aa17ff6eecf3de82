package unnamed;

/**
 * Registered as "body"; supplies a new Body for each record.
 */
final class BodyFactory implements Supplier<Entity2> {
    @Override
    public Entity2 get() {
        return new Body();
    }
}
