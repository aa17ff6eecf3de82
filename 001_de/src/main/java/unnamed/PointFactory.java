package unnamed;

/**
 * Registered as "point"; supplies a new SatPoint for each record.
 */
final class PointFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        // Each call returns a new point, so no two records share one instance.
        return new SatPoint();
    }
}
