package de.torrino.ac.database;

import unnamed.Predicate;

/**
 * Accepts every vertex not flagged as a spline control point, fit points included.
 */
class NonControlVertexFilter implements Predicate<Vertex3d>
{
    final MText owner;

    NonControlVertexFilter(MText mText)
    {
        owner = mText;
    }

    @Override
    public boolean test(Vertex3d vertex)
    {
        return !vertex.isSplineControl();
    }
}
