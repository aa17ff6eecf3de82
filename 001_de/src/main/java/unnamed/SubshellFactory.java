package unnamed;

/**
 * Registered as "subshell"; supplies a new ExtraData for each record.
 */
final class SubshellFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new ExtraData();
    }
}
