/*
 * Presents a ShapeData, which has only x and y, as a Vec3 with z fixed at 0. Reads and the scalar
 * operations go through the wrapped object and rewrap its results, while add, subtract and cross
 * build new Vector3DMutable values. length maps to the wrapped angle() and lengthSquared to its
 * length().
 */
package unnamed;

final class VectorWrapper implements Vec3 {

    final ShapeData vector;

    VectorWrapper(ShapeData vector) {
        this.vector = vector;
    }

    @Override
    public double length() {
        return vector.angle();
    }

    @Override
    public double lengthSquared() {
        return vector.length();
    }

    @Override
    public Vec3 normalize() {
        return Transforms.asVector3(vector.normalized());
    }

    @Override
    public Vec3 multiply(double scalar) {
        return Transforms.asVector3(vector.scaled(scalar));
    }

    @Override
    public Vec3 add(Vec3 vector3) {
        // Since this z is 0, the sum's z is just the other vector's z; subtract likewise gives its
        // negation.
        return new Vector3DMutable(
            this.vector.getX() + vector3.getX(),
            this.vector.getY() + vector3.getY(),
            vector3.getZ()
        );
    }

    @Override
    public Vec3 subtract(Vec3 vector3) {
        return new Vector3DMutable(
            vector.getX() - vector3.getX(),
            vector.getY() - vector3.getY(),
            -vector3.getZ()
        );
    }

    @Override
    public double dot(Vec3 vector3) {
        // The z term is left out because this vector's z is 0, which makes that product zero.
        return vector.getX() * vector3.getX() + vector.getY() * vector3.getY();
    }

    @Override
    public Vec3 cross(final Vec3 vector3) {
        // Cross product with this z taken as 0: for a = (1, 0, 0) and b = (0, 1, 0) the terms give
        // (0*0, -1*0, 1*1 - 0*0) = (0, 0, 1).
        double bx = vector3.getX();
        double by = vector3.getY();
        double bz = vector3.getZ();
        double ax = this.vector.getX();
        double ay = this.vector.getY();
        return new Vector3DMutable(ay * bz, -ax * bz, ax * by - ay * bx);
    }

    @Override
    public Vec3 divide(double divisor) {
        return Transforms.asVector3(vector.divided(divisor));
    }

    @Override
    public double getZ() {
        return 0;
    }

    @Override
    public double getX() {
        return vector.getX();
    }

    @Override
    public double getY() {
        return vector.getY();
    }

    @Override
    public boolean isFinite() {
        return vector.isFinite();
    }

    @Override
    public double getCoordinate(final Coord coord) {
        return vector.getCoordinate(coord);
    }

    @Override
    public Vec3 getCopy() {
        final ShapeData counterpart = vector.getCopy();
        // When the wrapped object's copy is that same object, this wrapper is reused; a distinct
        // copy gets a new wrapper.
        return counterpart != vector ? Transforms.asVector3(counterpart) : this;
    }
}
