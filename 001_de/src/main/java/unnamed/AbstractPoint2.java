/*
 * Stores a mutable point in two public double fields that callers and subclasses may read and
 * write directly, and the Coords2D getters return them. The set, translate, subtract and scale
 * methods change these fields in place. equals and hashCode agree on exact coordinate values, and
 * both treat 0.0 and -0.0 alike.
 */
package unnamed;

/**
 * Abstract implementation for points in 2d space.
 */
public abstract class AbstractPoint2
        implements Coords2D, MatrixView {
    /**
     * The abscissa.
     */
    public double x;
    /**
     * The ordinate.
     */
    public double y;

    /**
     * Create a new point at (0, 0).
     */
    protected AbstractPoint2() {
    }

    /**
     * Create a new point at coordinates (x, y).
     *
     * @param x the abscissa
     * @param y the ordinate
     */
    protected AbstractPoint2(final double x, final double y) {
        this.x = x;
        this.y = y;
    }

    protected AbstractPoint2(final AbstractPoint2 q) {
        this.x = q.x;
        this.y = q.y;
    }

    protected AbstractPoint2(final Coords2D w) {
        this.x = w.getX();
        this.y = w.getY();
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    public final void set(final Coords2D w) {
        this.x = w.getX();
        this.y = w.getY();
    }

    public final void set(final AbstractPoint2 q) {
        this.x = q.x;
        this.y = q.y;
    }

    public final void set(final double x, final double y) {
        this.x = x;
        this.y = y;
    }

    public final void translate(final double dx, final double dy) {
        this.x += dx;
        this.y += dy;
    }

    public void translate(final Coords2D w) {
        this.translate(w.getX(), w.getY());
    }

    public final void subtract(final double dx, final double dy) {
        this.x -= dx;
        this.y -= dy;
    }

    public void subtract(final Coords2D w) {
        this.subtract(w.getX(), w.getY());
    }

    /**
     * Scale this point by the given factor, the scaling center is the origin.
     *
     * @param factor the scaling factor
     */
    public final void scale(final double factor) {
        // Multiplying by 1.0 leaves every double unchanged, so that case skips the writes. A
        // factor of 0 moves a finite point to the origin.
        if (factor != 1.0) {
            x *= factor;
            y *= factor;
        }
    }

    @Override
    public boolean isFinite() {
        return NumberUtil.isFinite(x) && NumberUtil.isFinite(y);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Any AbstractPoint2 subclass qualifies, so points of different subclasses with the same
        // coordinates are equal.
        if (!(o instanceof AbstractPoint2)) { // naturally covers "o == null"
            return false;
        }
        final AbstractPoint2 q = (AbstractPoint2) o;
        // Uses == on doubles, so 0.0 and -0.0 count as equal. A NaN coordinate never matches, so
        // such a point equals only itself, through the identity check above.
        if (x != q.x) {
            return false;
        }
        if (y != q.y) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash;
        long lb;

        // -0.0 is mapped to 0 bits like 0.0. Without this, its sign bit would give a different
        // hash for points that equals treats as equal.
        lb = (x != 0) ? Double.doubleToLongBits(x) : 0;
        // Folds the high 32 bits of the 64-bit pattern onto the low 32 to get an int.
        hash = (int) (lb ^ (lb >>> 32));

        lb = (y != 0) ? Double.doubleToLongBits(y) : 0;
        hash = 29 * hash + (int) (lb ^ (lb >>> 32));

        return hash;
    }

    @Override
    public String toString() {
        // String.valueOf makes the expression a string before ',' is appended. x + ',' alone would
        // add the char code to x numerically. For (1.5, -2) the result is "1.5,-2.0".
        return String.valueOf(x) + ',' + y;
    }

    public void setCoordinate(final Coord u, final double value) {
        switch (u) {
            case X:
                this.x = value;
                break;
            case Y:
                this.y = value;
                break;
            default:
                // Only X and Y are accepted, so Z and W end here.
                throw new IllegalArgumentException("coordinate " + u + " is not allowed!");
        }
    }
}
