package unnamed;

/**
 * Registered as "vertex"; supplies a new Vertex for each record.
 */
final class VertexFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new Vertex();
    }
}
