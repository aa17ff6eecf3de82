package de.torrino.ac.database;

import unnamed.Coord;
import unnamed.Point2;
import unnamed.Transforms;
import unnamed.Vec3;

class VertexPointView implements PointView {

    // -!-!-!- Properties -!-!-!-

    private final Point2 point;
    final
    Vertex vertex;

    // -!-!-!- Constructors -!-!-!-

    VertexPointView(final Vertex vertex) {
        this.vertex = vertex;
        // The position is captured once; a later setY on the vertex does not move this view.
        point = Transforms.asPoint2D(vertex);
    }

    @Override
    public double getBulge() {
        // Width and bulge are read live from the vertex and may be NaN.
        return vertex.bulge;
    }

    @Override
    public double getStartWidth() {
        return vertex.startWidth;
    }

    @Override
    public double getEndWidth() {
        return vertex.endWidth;
    }

    @Override
    public Point2 mapPoint(final Vec3 p) {
        return point.mapPoint(p);
    }

    @Override
    public Point2 mapPointInverse(final Vec3 p) {
        return point.mapPointInverse(p);
    }

    @Override
    public Vec3 unmapPoint(final Point2 p) {
        return point.unmapPoint(p);
    }

    public Point2 getPoint() {
        return point.getPoint();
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
    public boolean isValid() {
        return point.isValid();
    }

    @Override
    public double distanceTo(final Coord otherPoint) {
        return point.distanceTo(otherPoint);
    }

    @Override
    public Object getPointObject() {
        return getPoint();
    }
}
