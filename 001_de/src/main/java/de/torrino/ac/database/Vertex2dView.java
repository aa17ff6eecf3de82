/*
 * Presents a Vertex2d as a Linear segment: bulge and widths are read from the vertex fields on
 * each call, while the point operations go to a Point2 obtained from the vertex through
 * Transforms.asVector2 when the view is built.
 */
package de.torrino.ac.database;

import unnamed.Coord;
import unnamed.Point2;
import unnamed.Transforms;
import unnamed.Vec3;

/**
 * View on a {@link Vertex2d}.
 */
class Vertex2dView implements Linear
{
    private final Point2 point;
    final Vertex2d vertex;

    Vertex2dView(Vertex2d vertex)
    {
        this.vertex = vertex;
        this.point = Transforms.asVector2(vertex);
    }

    @Override
    public double getBulge()
    {
        // The fields are read directly, so no getter on the vertex is involved and a subclass
        // override of getBulge or the width getters does not apply here.
        return vertex.bulge;
    }

    @Override
    public double getStartWidth()
    {
        return vertex.startWidth;
    }

    @Override
    public double getEndWidth()
    {
        return vertex.endWidth;
    }

    @Override
    public Point2 plus(Vec3 vec)
    {
        return point.plus(vec);
    }

    @Override
    public Point2 minus(Vec3 vec)
    {
        return point.minus(vec);
    }

    @Override
    public Vec3 vectorTo(Point2 other)
    {
        return point.vectorTo(other);
    }

    @Override
    public Point2 getCopy()
    {
        return point.getCopy();
    }

    @Override
    public double getZ()
    {
        return point.getZ();
    }

    @Override
    public double getX()
    {
        return point.getX();
    }

    @Override
    public double getY()
    {
        return point.getY();
    }

    @Override
    public boolean isFinite()
    {
        return point.isFinite();
    }

    @Override
    public double getCoordinate(Coord u)
    {
        return point.getCoordinate(u);
    }
}
