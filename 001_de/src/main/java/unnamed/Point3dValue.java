package unnamed;

import de.torrino.ac.AcRuntimeException;

/**
 * Group value holding a 3D point spread over three group codes, x at the code, y at code + 10 and
 * z at code + 20.
 */
public final class Point3dValue extends GroupValue {

    // region Members

    private final Point2 point;

    // endregion
    // region Constructors

    /**
     * Initializes a new instance from the point coordinates.
     *
     * @param code the starting group code for this value
     * @param x x-coordinate, associated with the group code
     * @param y y-coordinate, associated with group code + 10
     * @param z z-coordinate, associated with group code + 20
     */
    public Point3dValue(short code, double x, double y, double z) {
        this(code, new Point3(x, y, z));
    }

    /**
     * Initializes a new instance from a point.
     *
     * @param code the starting group code for this value
     * @param point the point's coordinates
     */
    public Point3dValue(short code, Point2 point) {
        // Only codes of XVAL_TYPE are accepted, otherwise the constructor throws before the point
        // is stored.
        super(code);
        if (getType() != XVAL_TYPE) {
            throw new AcRuntimeException("err!GroupCode", code, XVAL_TYPE);
        }
        this.point = point;
    }

    public Point3dValue(short code, Coords3D coords) {
        this(code, new Point3(coords));
    }

    // endregion
    // region Overrides

    @Override
    public Object getValue() {
        return getPoint();
    }

    @Override
    public void writeTo(GroupSink target) {
        // For example code 10 writes x under 10, y under 20 and z under 30, in that order.
        final short code = getGroupCode();
        target.addDouble(code, point.getX());
        target.addDouble(code + 10, point.getY());
        target.addDouble(code + 20, point.getZ());
    }

    // endregion

    // region Handle interface

    @Override
    public boolean accept(ReadContext context, GroupHandler handler) {
        final short code = getGroupCode();
        // Stops at the first coordinate the handler rejects; the later coordinates are then not
        // delivered and false is returned.
        return handler.onDouble(code, point.getX(), context) && handler.onDouble((short) (code + 10), point.getY(), context) && handler.onDouble((short) (code + 20), point.getZ(), context);
    }

    // endregion
    // region Other methods

    public Point2 getPoint() {
        return point;
    }

    /**
     * The same point instance is shared with the copy under the new code.
     */
    @Override
    public GroupValue withCode(final short code) {
        return code == getGroupCode() ? this : new Point3dValue(code, point);
    }

    // endregion
}
