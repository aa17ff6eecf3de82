/*
 * Accepts only spline control vertices; Polyline2d uses it as splineVertexFilter for
 * getSplineVertices.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

class ContinuousLinetypeFilter implements Predicate<Vertex2d>
{
	final Polyline2d owner;

	ContinuousLinetypeFilter(Polyline2d owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean test(Vertex2d v)
	{
		return v.isSplineControl();
	}
}
