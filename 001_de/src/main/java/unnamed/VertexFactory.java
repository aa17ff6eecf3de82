package unnamed;

/**
 * Registered as "point"; supplies a new PointVertex for each record.
 */
final class VertexFactory implements Supplier<Entity2> {
    @Override
    public Entity2 get() {
        return new PointVertex();
    }
}
