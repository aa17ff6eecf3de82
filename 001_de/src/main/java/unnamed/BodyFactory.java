/*
 * Supplies a new Body on each call; SatLoader registers it under "body".
 */
package unnamed;

final class BodyFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new Body();
    }
}
