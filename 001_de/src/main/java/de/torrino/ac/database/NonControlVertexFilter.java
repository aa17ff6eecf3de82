/*
 * Accepts every 3D polyline vertex that is not flagged as a spline control point, the complement
 * of ControlVertexFilter.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

class NonControlVertexFilter implements Predicate<Vertex3d>
{
    final Polyline3d owner;

    NonControlVertexFilter(Polyline3d mText)
    {
        owner = mText;
    }

    @Override
    public boolean test(Vertex3d vertex)
    {
        return !vertex.isSplineControl();
    }
}
