/*
 * Base for 3D coordinate values held in three final fields. Every constructor funnels into the (x,
 * y, z) one, and equals, hashCode and toString use only those fields, so equality of any two
 * instances rests on their coordinates.
 */
package unnamed;

/**
 * A 3D vector implementation.
 *
 */
public abstract class AbstractVec3 implements Coords3D {
    public final double x;
    public final double y;
    public final double z;

    protected AbstractVec3() {
        this(0, 0, 0);
    }

    protected AbstractVec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    protected AbstractVec3(Coords3D coords) {
        this(coords.getX(), coords.getY(), coords.getZ());
    }

    protected AbstractVec3(Coords2D coords) {
        // A 2D source is lifted onto the z = 0 plane.
        this(coords.getX(), coords.getY(), 0);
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
    public boolean isFinite() {
        return NumberUtil.isFinite(x) && NumberUtil.isFinite(y) && NumberUtil.isFinite(z);
    }

    @Override
    public boolean equals(Object rhs) {
        if (this == rhs) return true;
        // Any AbstractVec3 subclass is accepted, so instances of different subclasses with equal
        // coordinates are equal.
        if (!(rhs instanceof AbstractVec3)) return false;
        AbstractVec3 v = (AbstractVec3) rhs;

        if (x != v.x) return false;
        if (y != v.y) return false;
        if (z != v.z) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        // Each coordinate is folded to 32 bits by XOR of its high and low halves and mixed in with
        // the factor 29. -0.0 also fails the != +0.0 test, so both zeros contribute 0 and (0, 0,
        // 0) hashes to 0, consistent with equals.
        long temp = x != +0.0d ? Double.doubleToLongBits(x) : 0L;
        result = (int) (temp ^ (temp >>> 32));
        temp = y != +0.0d ? Double.doubleToLongBits(y) : 0L;
        result = 29 * result + (int) (temp ^ (temp >>> 32));
        temp = z != +0.0d ? Double.doubleToLongBits(z) : 0L;
        result = 29 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // e.g. (1, 2, 3) prints as "1.0,2.0,3.0".
        return x + "," + y + "," + z;
    }
}
