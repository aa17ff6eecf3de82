/*
 * Presents a Vec3 as a ShapeData that uses only its x and y, reporting 0 for Z and W. Accessors
 * read the wrapped vector live. normalized, scaled, product, divided and getCopy copy x and y into
 * a new Position2 and delegate to it.
 */
package unnamed;

final class Vector2Wrapper implements ShapeData {

    final Vec3 vector;

    Vector2Wrapper(final Vec3 vector) {
        this.vector = vector;
    }

    @Override
    public double angle() {
        // Returns the square root of length(), which is x*x + y*y. For (3, 4, 9), length() is 25
        // and this gives 5, with z ignored.
        return Math.sqrt(length());
    }

    @Override
    public double length() {
        return vector.getX() * vector.getX() + vector.getY() * vector.getY();
    }

    @Override
    public ShapeData normalized() {
        return new Position2(vector).normalized();
    }

    @Override
    public ShapeData scaled(final double scalar) {
        return new Position2(vector).scaled(scalar);
    }

    @Override
    public ShapeData product(final ShapeData other) {
        return new Position2(vector).product(other);
    }

    @Override
    public ShapeData divided(final double divisor) {
        return new Position2(vector).divided(divisor);
    }

    @Override
    public ShapeData getCopy() {
        return new Position2(vector);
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
        // Finiteness looks only at x and y, so a non-finite z in the wrapped vector does not
        // affect the result.
        return NumberUtil.isFinite(vector.getX()) && NumberUtil.isFinite(vector.getY());
    }

    @Override
    public double getCoordinate(final Coord coord) {
        switch (coord) {
            case X: return vector.getX();
            case Y: return vector.getY();
            case Z: return 0;
            case W: return 0;
            default: throw new IllegalArgumentException("coord is invalid: " + coord);
        }
    }
}
