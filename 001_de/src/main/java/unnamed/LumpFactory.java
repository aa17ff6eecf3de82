package unnamed;

/**
 * Registered as "lump"; supplies a new Lump for each record.
 */
final class LumpFactory implements Supplier<Entity2> {
    @Override
    public Entity2 get() {
        return new Lump();
    }
}
