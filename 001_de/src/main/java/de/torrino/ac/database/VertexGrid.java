/*
 * Views a flat vertex list as a row-major grid of rows by columns; the constructor rejects lists
 * whose size is not rows times columns.
 */
package de.torrino.ac.database;

import java.util.Iterator;
import java.util.List;

public class VertexGrid implements Iterable<MeshVertex>
{
	private final int rows;
	private final int columns;
	private final List<MeshVertex> vertices;

	public VertexGrid(int rows, int columns, List<MeshVertex> vertices)
	{
		if (vertices.size() != rows*columns) {
			throw new IllegalArgumentException(
				String.format("Incorrect size of vertex list: expected %dx%d=%d, but got %d",
					rows, columns, rows*columns, vertices.size()));
		}
		this.rows = rows;
		this.columns = columns;
		this.vertices = vertices;
	}

	public int getRows()
	{
		return rows;
	}

	public int getColumns()
	{
		return columns;
	}

	/**
	 * Row-major index: with 3 columns, row 1 and column 2 give 1*3+2 = 5.
	 */
	public MeshVertex getVertex(int row, int column)
	{
		return vertices.get(row*columns+column);
	}

	@Override
	public Iterator<MeshVertex> iterator()
	{
		return vertices.iterator();
	}
}
