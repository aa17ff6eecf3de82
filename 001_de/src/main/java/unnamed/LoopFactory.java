/*
 * Supplies a new Loop on each call; SatLoader registers it under "loop".
 */
package unnamed;

final class LoopFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new Loop();
    }
}
