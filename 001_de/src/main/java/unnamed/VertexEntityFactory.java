package unnamed;

/**
 * Registered as "vertex"; supplies a new Vertex for each record.
 */
final class VertexEntityFactory implements Supplier<Entity2> {
    @Override
    public Entity2 get() {
        return new Vertex();
    }
}
