package unnamed;

/**
 * Registered as "coedge"; supplies a new Coedge for each record.
 */
final class CoedgeFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new Coedge();
    }
}
