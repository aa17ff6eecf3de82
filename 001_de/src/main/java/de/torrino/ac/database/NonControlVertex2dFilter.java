package de.torrino.ac.database;

import unnamed.Predicate;

class NonControlVertex2dFilter implements Predicate<Vertex2d>
{
	final Attribute2 owner;

	NonControlVertex2dFilter(Attribute2 owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean test(Vertex2d v2)
	{
		// Exactly the complement of ContinuousLinetypeFilter: every vertex except spline control
		// vertices.
		return !v2.isSplineControl();
	}
}
