/*
 * Supplies a new Shell on each call; SatLoader registers it under "shell".
 */
package unnamed;

final class ShellFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new Shell();
    }
}
