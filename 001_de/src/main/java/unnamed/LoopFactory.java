package unnamed;

/**
 * Registered as "loop"; supplies a new Loop for each record.
 */
final class LoopFactory implements Supplier<Entity2> {
    @Override
    public Entity2 get() {
        return new Loop();
    }
}
