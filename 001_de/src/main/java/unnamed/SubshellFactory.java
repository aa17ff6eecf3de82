package unnamed;

/**
 * Registered as "subshell"; supplies a new ExtraData for each record.
 */
final class SubshellFactory implements Supplier<Entity2> {
    @Override
    public Entity2 get() {
        return new ExtraData();
    }
}
