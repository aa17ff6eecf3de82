/*
 * Presents a Point2 as a ModelEvent that exposes only x and y, reporting 0 for the Z and W
 * coordinates. Accessors read the wrapped point live. plus, minus, vectorTo and getCopy first copy
 * the point into a new Point22 and delegate the work to that copy.
 */
package unnamed;

final class Transform2Wrapper implements ModelEvent {

    final Point2 point;

    Transform2Wrapper(Point2 point) {
        this.point = point;
    }

    @Override
    public ModelEvent plus(ShapeData vector2) {
        return new Point22(point).plus(vector2);
    }

    @Override
    public ShapeData vectorTo(ModelEvent point2D) {
        return new Point22(point).vectorTo(point2D);
    }

    @Override
    public ModelEvent minus(ShapeData vector2) {
        return new Point22(point).minus(vector2);
    }

    @Override
    public ModelEvent getCopy() {
        return new Point22(point);
    }

    @Override
    public double getX() {
        return point.getX();
    }

    @Override
    public double getY() {
        return point.getY();
    }

    @Override
    public boolean isFinite() {
        // Finiteness looks only at x and y, so a non-finite z in the wrapped point is ignored.
        return NumberUtil.isFinite(point.getX()) && NumberUtil.isFinite(point.getY());
    }

    @Override
    public double getCoordinate(final Coord coord) {
        switch (coord) {
            case X: return point.getX();
            case Y: return point.getY();
            case Z: return 0;
            case W: return 0;
            default: throw new IllegalArgumentException("coord is invalid: " + coord);
        }
    }
}
