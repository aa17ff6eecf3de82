/*
 * Supplies a new WireShape on each call; SatLoader registers it under "wire".
 */
package unnamed;

final class WireEntityFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new WireShape();
    }
}
