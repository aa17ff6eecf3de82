package unnamed;

/**
 * Registered as "vertex"; supplies a new Vertex for each record.
 */
final class VertexEntityFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new Vertex();
    }
}
