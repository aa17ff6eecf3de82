package unnamed;

/**
 * Registered under CurveKind.NAME; supplies a new CurveKind on each call.
 */
final class WireFactory implements Supplier<Entity2> {
    @Override
    public Entity2 get() {
        return new CurveKind();
    }
}
