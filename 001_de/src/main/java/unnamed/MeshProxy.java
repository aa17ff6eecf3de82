/*
 * Decodes a grid of rows by columns 3D points stored row by row, then builds the grid's edges and
 * quadrilateral faces as objects that refer back to this mesh. Edge, face and vertex attribute
 * blocks follow the points in the stream, and ProxyReader reads them in that order. Face normals
 * are computed on demand from three neighbouring vertices, and a vertex normal is the sum of the
 * normals of the faces around it.
 */
package unnamed;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A mesh implementation. The mesh looks like this:<br/>
 * <pre>
 * ---------------------------------------->  columns increment
 * |   |   |   |
 * | 0 | 1 | 2 |
 * |   |   |   |
 * |--------------------
 * |   |   |   |
 * | 3 | 4 | 5 |
 * |   |   |   |
 * ---------------
 * rows increment
 * </pre>
 */
public class MeshProxy extends DumpableRecord
	{
	private final int rows;
	private final int columns;
	private final List<MeshVertex> vertices;
	private final List<MeshEdge> edges;
	private final List<MeshFace> faces;
	private Double vertexOrientationOverride;

	MeshProxy(final ProxyReader reader)
		{
		// the first two ints give the geometry of the mesh (number of rows and columns)
		rows = reader.readInt();
		columns = reader.readInt();

		// create the vertices
		final int vertexCount = countVertices(rows, columns);
		// Vertex i sits at row i / columns and column i % columns, the same row-major index that
		// getVertex uses. For example, with 3 columns, vertex 4 is at (1,1).
		vertices = new ArrayList<>(vertexCount);
		for (int i = 0; i < vertexCount; i++)
			{
			final Point2 vertex = reader.readVector3();
			vertices.add(new MeshVertex(this, i / columns, i % columns, vertex));
			}

		// create the edges
		edges = new ArrayList<>(countEdges(rows, columns));
		// create the edges from top down
		for (int r = 0; r < rows - 1; r++)
			{
			// Edges flagged true join (r,c) to (r+1,c), so the last row starts none of them.
			for (int c = 0; c < columns; c++)
				{
				edges.add(new MeshEdge(this, r, c, true));
				}
			}
		// create the edges from left to right
		for (int column = 0; column < columns - 1; column++)
			{
			for (int row = 0; row < rows; row++)
				{
				// Edges flagged false join (row,column) to (row,column+1). With 2 rows and 3
				// columns this gives 3 + 4 = 7 edges, which matches countEdges.
				edges.add(new MeshEdge(this, row, column, false));
				}
			}

		// create the faces
		faces = new ArrayList<>(countFaces(rows, columns));
		for (int row = 0; row < rows - 1; row++)
			{
			for (int column = 0; column < columns - 1; column++)
				{
				// One face per grid cell, keyed by its corner with the lowest row and column; a
				// grid of 2 rows and 3 columns gives 2 faces.
				faces.add(new MeshFace(this, row, column));
				}
			}

		// Attribute blocks are consumed in stream order: edges first, then faces, then vertices,
		// each in list order. Reordering these calls or the lists would misread every block.
		reader.assignAttributes(edges);
		reader.assignFaceAttributes(faces);
		setVertexOrientationOverride(reader.assignVertexAttributes(vertices));
		}


	static int countVertices(final int rows, final int columns)
		{
		// For example, 2 rows and 3 columns give 6 vertices.
		return rows * columns;
		}

	static int countFaces(final int rows, final int columns)
		{
		return (rows - 1) * (columns - 1);
		}

	static int countEdges(final int rows, final int columns)
		{
		return (rows - 1) * columns + (columns - 1) * rows;
		}

	public void setVertexOrientationOverride(final Double vertexOrientationOverride)
		{
		this.vertexOrientationOverride = vertexOrientationOverride;
		}

	public Iterable<ShellEdgeBase> getEdges()
		{
		// Read-only view of the edge list, typed as the base edge class so callers cannot add or
		// remove edges.
		return java.util.Collections.<ShellEdgeBase>unmodifiableList(edges);
		}

	/**
	 * Normal of the cell at (row, column): vectors from the next-row and next-column vertices back
	 * to the corner are crossed and then normalised.
	 */
	public Vec3 getFace(final int row, final int column)
		{
		if (row < 0 || row > rows - 1 || column < 0 || column > columns - 1)
			{
			throw new IllegalArgumentException(String.format("No face for %s,%s!", row, column));
			}
		final Point2 rowColumn = getVertex(row, column);
		final Point2 rowColumn_next = getVertex(row + 1, column);
		final Point2 column_nextRow = getVertex(row, column + 1);
		final Vec3 p1 = rowColumn_next.vectorTo(rowColumn);
		final Vec3 p2 = column_nextRow.vectorTo(rowColumn);
		return p1.cross(p2).normalize();
		}

	public Vec3 getVertexNormal(final int row, final int column)
		{
		// Collects the normals of at most four cells that touch the vertex. The row and column
		// checks drop cells outside the grid, so a corner such as (0,0) uses only face (0,0).
		final List<Vec3> list = new ArrayList<>(4);
		if (row > 0)
			{
			// next 2 are above
			if (column > 0)
				{
				list.add(getFace(row - 1, column - 1));
				}
			if (column < columns - 1)
				{
				list.add(getFace(row - 1, column));
				}
			}
		if (row < rows - 1)
			{
			// next 2 are below
			if (column > 0)
				{
				list.add(getFace(row, column - 1));
				}
			if (column < columns - 1)
				{
				list.add(getFace(row, column));
				}
			}
		// The face normals are summed into a point, which is then returned as a vector.
		final Point32 sum = new Point32();
		for (final Vec3 vec : list)
			{
			sum.translate(vec);
			}
		return sum.toVector();
		}

	public Point2 getVertex(final int row, final int column)
		{
		// Row-major index, the inverse of the row and column split done in the constructor.
		return vertices.get(row * columns + column);
		}

	@Override
	public int getTypeCode()
		{
		return 8;
		}

	@Override
	public String getName()
		{
		return "Mesh";
		}

	@Override
	public void accept(final EntityVisitor visitor)
		{
		// The visitor receives the mesh object itself rather than a list of points.
		visitor.visit(this);
		}

	@Override
	protected void dumpDetails(final PrintStream out, final String indent)
		{
		out.printf("%s%20s: %s\n", indent, "# rows", rows);
		out.printf("%s%20s: %s\n", indent, "# columns", columns);
		out.printf("%s%20s: %s\n", indent, "# vertices", vertices.size());
		for (final MeshVertex vertex : vertices)
			{
			vertex.print(out, indent);
			}
		out.printf("%s%20s: %s\n", indent, "# edges", edges.size());
		for (final MeshEdge edge : edges)
			{
			edge.print(out, indent);
			}
		out.printf("%s%20s: %s\n", indent, "# faces", faces.size());
		for (final MeshFace face : faces)
			{
			face.print(out, indent);
			}
		// The override exists only when the vertex attribute block had the orientation flag set.
		if (vertexOrientationOverride != null)
			{
			out.printf("%s%20s: %s\n", indent, "vertex orientation override", vertexOrientationOverride);
			}
		}
	}
