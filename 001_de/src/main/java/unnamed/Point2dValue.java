package unnamed;

import de.torrino.ac.AcRuntimeException;

/**
 * Group value holding a 2D point spread over two group codes, x at the code and y at code + 10.
 */
public final class Point2dValue extends GroupValue {

    // region Members

    private final ModelEvent point;

    // endregion
    // region Constructors

    /**
     * Initializes a new instance from the point coordinates.
     *
     * @param code the starting group code for this value
     * @param x x-coordinate, associated with the group code
     * @param y y-coordinate, associated with group code + 10
     */
    public Point2dValue(short code, double x, double y) {
        this(code, new Point22(x, y));
    }

    /**
     * The code must have XVAL_TYPE, otherwise the constructor throws before the point is stored.
     */
    private Point2dValue(short code, ModelEvent point) {
        super(code);
        if (getType() != XVAL_TYPE) {
            throw new AcRuntimeException("err!GroupCode", code, XVAL_TYPE);
        }
        this.point = point;
    }

    /**
     * Initializes a new instance from a point.
     *
     * @param code the starting group code for this value
     * @param point the point's coordinates
     */
    public Point2dValue(short code, Coords2D point) {
        this(code, new Point22(point));
    }

    // endregion
    // region Overrides

    @Override
    public Object getValue() {
        return getPoint();
    }

    @Override
    public void writeTo(GroupSink target) {
        // Writes two groups, for example code 10 writes x under 10 and y under 20.
        final short code = getGroupCode();
        target.addDouble(code, point.getX());
        target.addDouble(code + 10, point.getY());
    }

    // endregion

    // region Handle interface

    @Override
    public boolean accept(ReadContext context, GroupHandler handler) {
        final short code = getGroupCode();
        // Feeds x first and y second; the short-circuit && skips y when the handler returns false
        // for x.
        return handler.onDouble(code, point.getX(), context) && handler.onDouble((short) (code + 10), point.getY(), context);
    }

    // endregion
    // region Other methods

    public ModelEvent getPoint() {
        return point;
    }

    /**
     * The existing point is reused under the new code, which must also have XVAL_TYPE.
     */
    @Override
    public GroupValue withCode(final short code) {
        return code == getGroupCode() ? this : new Point2dValue(code, point);
    }

    // endregion
}
