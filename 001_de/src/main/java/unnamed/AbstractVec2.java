/*
 * Base for 2D coordinate values held in two final fields. The three constructors each fill x and y
 * once, the getters expose them through Coords2D, and equals, hashCode and toString work from
 * those two fields alone.
 */
package unnamed;

/**
 * A 2D vector implementation.
 */
public abstract class AbstractVec2 implements Coords2D {
    public final double x;
    public final double y;

    protected AbstractVec2() {
        x = 0;
        y = 0;
    }

    protected AbstractVec2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    protected AbstractVec2(Coords2D coords) {
        this.x = coords.getX();
        this.y = coords.getY();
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
    public boolean isFinite() {
        return NumberUtil.isFinite(x) && NumberUtil.isFinite(y);
    }

    @Override
    public boolean equals(Object rhs) {
        if (this == rhs) return true;
        // Any AbstractVec2 subclass passes this test, so instances of two different subclasses
        // with the same coordinates compare equal.
        if (!(rhs instanceof AbstractVec2)) return false;
        AbstractVec2 v = (AbstractVec2)rhs;

        if (x != v.x) return false;
        if (y != v.y) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        // The != +0.0 test is also false for -0.0, so both zeros fold to 0. This matches equals,
        // where 0.0 == -0.0 holds, and makes (0, 0) hash to 0.
        long temp = x != +0.0d ? Double.doubleToLongBits(x) : 0L;
        result = (int) (temp ^ (temp >>> 32));
        temp = y != +0.0d ? Double.doubleToLongBits(y) : 0L;
        result = 29 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Plain comma form without brackets, e.g. (1, 2) prints as "1.0,2.0".
        return x + "," + y;
    }
}
