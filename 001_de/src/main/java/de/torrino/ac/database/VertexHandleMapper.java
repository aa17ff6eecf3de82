/*
 * Converts a vertex to its Linear view through createView; Polyline2d exposes it as
 * vertexHandleMapper.
 */
package de.torrino.ac.database;

import unnamed.Converter;

class VertexHandleMapper implements Converter<Linear, Vertex2d>
{
	final Polyline2d owner;

	VertexHandleMapper(Polyline2d owner)
	{
		this.owner = owner;
	}

	@Override
	public Linear apply(Vertex2d vertex2)
	{
		return vertex2.createView();
	}
}
