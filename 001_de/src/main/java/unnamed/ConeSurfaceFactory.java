package unnamed;

/**
 * Registered under ConeSurfaceEntity.CONE_SURFACE_NAME; supplies a new ConeSurfaceEntity on each
 * call.
 */
final class ConeSurfaceFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new ConeSurfaceEntity();
    }
}
