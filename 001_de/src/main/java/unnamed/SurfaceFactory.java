/*
 * Supplies a new SurfaceBase on each call; SatLoader registers it under "surface".
 */
package unnamed;

final class SurfaceFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new SurfaceBase();
    }
}
