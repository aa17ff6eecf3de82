/*
 * Supplies a new Lump on each call; SatLoader registers it under "lump".
 */
package unnamed;

final class LumpFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new Lump();
    }
}
