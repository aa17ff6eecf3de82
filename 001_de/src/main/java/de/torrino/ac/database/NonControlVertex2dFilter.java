/*
 * Accepts every vertex that is not a spline control vertex; Polyline2d uses it for
 * getNonSplineVertices.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

class NonControlVertex2dFilter implements Predicate<Vertex2d>
{
	final Polyline2d owner;

	NonControlVertex2dFilter(Polyline2d owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean test(Vertex2d v2)
	{
		return !v2.isSplineControl();
	}
}
