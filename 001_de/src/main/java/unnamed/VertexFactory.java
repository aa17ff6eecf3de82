package unnamed;

/**
 * Registered as "point"; supplies a new SatPoint for each record.
 */
final class VertexFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new SatPoint();
    }
}
