package unnamed;

/**
 * Registered as "coedge"; supplies a new WireNode for each record.
 */
final class CoedgeFactory implements Supplier<Entity2> {
    @Override
    public Entity2 get() {
        return new WireNode();
    }
}
