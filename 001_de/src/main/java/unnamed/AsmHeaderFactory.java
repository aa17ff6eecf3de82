/*
 * Supplies a new AsmHeader on each call; SatLoader registers it under "asmheader".
 */
package unnamed;

final class AsmHeaderFactory implements Supplier<SatEntity> {
    @Override
    public SatEntity get() {
        return new AsmHeader();
    }
}
