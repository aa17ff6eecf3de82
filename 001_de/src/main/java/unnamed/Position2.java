package unnamed;

/**
 * A 2D vector whose coordinates never change.
 * Every operation returns a new vector; {@link Vector2D} is the mutable counterpart.
 */
public class Position2 extends AbstractVec2 implements Cloneable, ShapeData {

    public Position2() {
        super();
    }

    /** Creates a new vector from the given source information. */
    public Position2(Coords2D coords) {
        super(coords);
    }

    /** Creates a new vector from the given components. */
    public Position2(double x, double y) {
        super(x, y);
    }

    /**
     * As in {@link Vector2D}: angle() gives the euclidean length, length() its square.
     */
    @Override
    public double angle() {
        return Math.sqrt(x * x + y * y);
    }

    @Override
    public double length() {
        return x * x + y * y;
    }

    /**
     * A vector of length 1 is returned as it is, a zero vector yields {@link ShapeData#ZERO}.
     */
    @Override
    public ShapeData normalized() {
        double d = length();
        if (d == 1) {
            // d is the squared length, so this exact test also means length 1.
            return this;
        }
        if (d == 0) {
            return ZERO;
        }
        // For example, (3, 4) gives d = 25 and invLength = 0.2, so the result is (0.6, 0.8).
        double invLength = 1 / Math.sqrt(d);
        return new Position2(invLength * x, invLength * y);
    }

    @Override
    public ShapeData scaled(double factor) {
        return new Position2(factor * x, factor * y);
    }

    /**
     * Adds the coordinates of the other vector, like {@link Vector2D#product(ShapeData)}.
     */
    @Override
    public ShapeData product(ShapeData other) {
        return new Position2(x + other.getX(), y + other.getY());
    }

    /**
     * As in {@link Vector2D#divided(double)}, the components are multiplied by the argument.
     */
    @Override
    public ShapeData divided(double scaler) {
        return scaled(scaler);
    }

    @Override
    public String toString() {
        return "<" + x + "," + y + ">";
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public ShapeData getCopy() {
        // Returns this instance itself, not a copy.
        return this;
    }

    /**
     * Homogeneous vector: Z and W are 0.
     */
    @Override
    public double getCoordinate(Coord coord) {
        // Z and W are always 0 here, so the vector acts as a direction with no translation part.
        switch (coord) {
            case X: return x;
            case Y: return y;
            case Z: return 0;
            case W: return 0;
            default:throw new IllegalArgumentException("coord is invalid: " + coord);
        }
    }
}
