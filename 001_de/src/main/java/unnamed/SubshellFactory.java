package unnamed;

/**
 * Registered as "subshell"; supplies a new Subshell for each record.
 */
final class SubshellFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new Subshell();
    }
}
