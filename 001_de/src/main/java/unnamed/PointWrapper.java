/*
 * Presents a ModelEvent, which carries only x and y, as a Point2 whose z is always 0. Reads go
 * straight to the wrapped object. The arithmetic builds new Point3 or Vector3DMutable results and
 * treats the wrapped z as 0, so a vector's z is added to or subtracted from zero.
 */
package unnamed;

final class PointWrapper implements Point2 {

    final ModelEvent point;

    PointWrapper(ModelEvent point) {
        this.point = point;
    }

    @Override
    public Point2 plus(final Vec3 vector3) {
        return new Point3(
            point.getX() + vector3.getX(),
            point.getY() + vector3.getY(),
            vector3.getZ()
        );
    }

    @Override
    public Point2 minus(Vec3 vector3) {
        return new Point3(
            point.getX() - vector3.getX(),
            point.getY() - vector3.getY(),
            -vector3.getZ()
        );
    }

    @Override
    public Vec3 vectorTo(final Point2 point2D) {
        return new Vector3DMutable(
            point.getX() - point2D.getX(),
            point.getY() - point2D.getY(),
            -point2D.getZ()
        );
    }

    @Override
    public double getZ() {
        return 0;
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
        return point.isFinite();
    }

    @Override
    public double getCoordinate(final Coord coord) {
        return point.getCoordinate(coord);
    }

    @Override
    public Point2 getCopy() {
        final ModelEvent counterpart = point.getCopy();
        // When the wrapped object's copy is that same object, this wrapper is reused; a distinct
        // copy gets a new wrapper.
        return counterpart != point ? Transforms.asVector2(counterpart) : this;
    }
}
