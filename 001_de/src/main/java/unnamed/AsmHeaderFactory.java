package unnamed;

/**
 * Registered as "asmheader"; supplies a new AsmHeader for each record.
 */
final class AsmHeaderFactory implements Supplier<Entity2> {
    @Override
    public Entity2 get() {
        return new AsmHeader();
    }
}
