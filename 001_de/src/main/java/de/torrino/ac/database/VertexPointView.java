/*
 * Presents a vertex as a Linear point: coordinates come from a 2D point taken once at
 * construction, while bulge and widths are read live from the vertex's fields.
 */
package de.torrino.ac.database;

import unnamed.Coord;
import unnamed.Point2;
import unnamed.Transforms;
import unnamed.Vec3;

class VertexPointView implements Linear {

    // -!-!-!- Properties -!-!-!-

    private final Point2 point;
    final
    Vertex vertex;

    // -!-!-!- Constructors -!-!-!-

    VertexPointView(final Vertex vertex) {
        this.vertex = vertex;
        point = Transforms.asVector2(vertex);
    }

    /**
     * The bulge is read from the vertex field on each call, so bulge changes after construction
     * are seen.
     */
    @Override
    public double getBulge() {
        return vertex.bulge;
    }

    /**
     * Returns the raw field, so a NaN width passes through, unlike Vertex.getStartWidth which maps
     * NaN to 0.
     */
    @Override
    public double getStartWidth() {
        return vertex.startWidth;
    }

    @Override
    public double getEndWidth() {
        return vertex.endWidth;
    }

    @Override
    public Point2 plus(final Vec3 p) {
        return point.plus(p);
    }

    @Override
    public Point2 minus(final Vec3 p) {
        return point.minus(p);
    }

    @Override
    public Vec3 vectorTo(final Point2 p) {
        return point.vectorTo(p);
    }

    public Point2 getPoint() {
        return point;
    }

    @Override
    public double getZ() {
        return point.getZ();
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
    public double getCoordinate(final Coord otherPoint) {
        return point.getCoordinate(otherPoint);
    }

    /**
     * Returns the stored point object itself, whereas Vertex.getCopy delegates to
     * position.getCopy().
     */
    @Override
    public Point2 getCopy() {
        return getPoint();
    }
}
