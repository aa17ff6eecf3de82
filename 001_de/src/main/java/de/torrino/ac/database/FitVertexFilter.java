package de.torrino.ac.database;

import unnamed.Predicate;

/**
 * Accepts only vertices flagged as spline fit points.
 */
class FitVertexFilter implements Predicate<Vertex3d>
{
    final MText owner;

    FitVertexFilter(MText mText)
    {
        owner = mText;
    }

    @Override
    public boolean test(Vertex3d vertex)
    {
        return vertex.isSplineFit();
    }
}
