/*
 * Accepts only spline-fit vertices; Polyline2d uses it for getTangentVertices.
 */
package de.torrino.ac.database;

import unnamed.Predicate;

class TangentVertexFilter implements Predicate<Vertex2d>
{
	final Polyline2d owner;

	TangentVertexFilter(Polyline2d owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean test(Vertex2d t)
	{
		return t.isSplineFit();
	}
}
