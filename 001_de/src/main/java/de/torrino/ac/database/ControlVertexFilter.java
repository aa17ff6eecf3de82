/*
 * Accepts a 3D polyline vertex only when it carries the spline control flag, rejecting all others.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

class ControlVertexFilter implements Predicate<Vertex3d>
{
    final Polyline3d owner;

    ControlVertexFilter(Polyline3d mText)
    {
        owner = mText;
    }

    @Override
    public boolean test(Vertex3d vertex)
    {
        return vertex.isSplineControl();
    }
}
