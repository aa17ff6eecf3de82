/*
 * Vertex that acts as a Point2 by passing every point operation to a stored position, and adds a
 * normal that is either an explicit override or computed by the subclass.
 */
package unnamed;

import java.io.PrintStream;

public abstract class ShellVertexBase implements Point2 {
    private final Point2 position;
    private Vec3 normalOverride;

    public ShellVertexBase(final Point2 location) {
        // The position is set once from location.getCopy() and never reassigned.
        this.position = location.getCopy();
    }

    /** @return the normal for the vertex. */
    public Vec3 getNormalValue() {
        // A null override means the normal is recomputed on every call, e.g. ShellVertex asks its
        // shell each time.
        return (normalOverride != null) ? normalOverride : computeNormal();
    }

    protected abstract Vec3 computeNormal();

    /**
     * Set an override for the vertex normal.
     * @param normalOverride the normal. Specify null to undo any override.
     */
    public void setNormalOverride(final Vec3 normalOverride) {
        this.normalOverride = normalOverride;
    }

    @Override
    public Point2 plus(Vec3 t) {
        return position.plus(t);
    }

    @Override
    public Point2 minus(Vec3 t) {
        return position.minus(t);
    }

    @Override
    public Vec3 vectorTo(Point2 otherPoint) {
        return position.vectorTo(otherPoint);
    }

    public Point2 copyPoint() {
        return position.getCopy();
    }

    @Override
    public double getZ() {
        return position.getZ();
    }

    @Override
    public double getX() {
        return position.getX();
    }

    @Override
    public double getY() {
        return position.getY();
    }

    @Override
    public boolean isFinite() {
        return position.isFinite();
    }

    @Override
    public double getCoordinate(Coord selector) {
        return position.getCoordinate(selector);
    }

    /**
     * Returns the result of position.getCopy(), so it carries no normal or override of this
     * vertex.
     */
    @Override
    public Point2 getCopy() {
        return copyPoint();
    }

    public void print(final PrintStream out, final String indent) {
        out.printf("%s%s\n", indent, label());
        final String nextIndent = indent + "  ";
        out.printf("%s%20s: %s\n", nextIndent, "position", position);
        // Printing calls getNormalValue, so without an override it computes the normal.
        out.printf("%s%20s: %s\n", nextIndent, "normal", getNormalValue());
    }

    protected abstract String label();
}
