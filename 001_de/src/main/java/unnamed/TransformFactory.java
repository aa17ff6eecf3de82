package unnamed;

/**
 * Registered as "transform"; supplies a new SatTransform for each record.
 */
final class TransformFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new SatTransform();
    }
}
