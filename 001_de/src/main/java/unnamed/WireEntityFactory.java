package unnamed;

/**
 * Registered as "wire"; supplies a new WireShape for each record.
 */
final class WireEntityFactory implements Supplier<Entity2> {
    @Override
    public Entity2 get() {
        return new WireShape();
    }
}
