package unnamed;

/**
 * An immutable copy of {@link Coords3} coordinates.
 *
 */
public final class ImmutableVec3 implements Coords3 {
    private final double x;
    private final double y;
    private final double z;

    /**
     * Copies the components once, so later changes to the source are not seen.
     */
    public ImmutableVec3(Coords3 other) {
        this.x = other.getX();
        this.y = other.getY();
        this.z = other.getZ();
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public Coords3 toImmutable() {
        return this;
    }

    /**
     * Coord.W returns z and Coord.Z falls through to the default of 0.
     */
    @Override
    public double getComponent(Coord coord) {
        switch (coord) {
            case X: return x;
            case Y: return y;
            case W: return z;
            default:return 0;
        }
    }
}
