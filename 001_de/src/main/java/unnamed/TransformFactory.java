package unnamed;

/**
 * Registered as "transform"; supplies a new Transform3 for each record.
 */
final class TransformFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new Transform3();
    }
}
