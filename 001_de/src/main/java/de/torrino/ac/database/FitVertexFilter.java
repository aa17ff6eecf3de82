/*
 * Accepts a 3D polyline vertex only when it carries the spline fit flag, rejecting all others.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

class FitVertexFilter implements Predicate<Vertex3d>
{
    final Polyline3d owner;

    FitVertexFilter(Polyline3d mText)
    {
        owner = mText;
    }

    @Override
    public boolean test(Vertex3d vertex)
    {
        return vertex.isSplineFit();
    }
}
