package unnamed;

/**
 * Registered as "shell"; supplies a new Shell for each record.
 */
final class ShellFactory implements Supplier<Entity2> {
    @Override
    public Entity2 get() {
        return new Shell();
    }
}
