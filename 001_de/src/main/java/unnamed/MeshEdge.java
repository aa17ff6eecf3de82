/*
 * Represents one grid edge of a MeshProxy by its row, column and direction, and looks up its end
 * points from the mesh on each call instead of storing them.
 */
package unnamed;

class MeshEdge extends ShellEdgeBase
	{
	private final int row;
	private final int column;
	private final boolean horizontal;
	final MeshProxy mesh;

	MeshEdge(final MeshProxy mesh, final int row, final int column, final boolean horizontal)
		{
		this.mesh = mesh;
		this.row = row;
		this.column = column;
		this.horizontal = horizontal;
		}

	@Override
	public Point2 getStartVertex()
		{
		return mesh.getVertex(row, column);
		}

	@Override
	public Point2 getEndVertex()
		{
		// True runs to the next row in the same column; false runs to the next column in the same
		// row.
		return horizontal ? mesh.getVertex(row + 1, column) : mesh.getVertex(row, column + 1);
		}

	@Override
	protected String label()
		{
		final int r;
		final int c;
		if (horizontal)
			{
			r = row + 1;
			c = column;
			}
		else
			{
			r = row;
			c = column + 1;
			}
		return String.format("Edge(%d,%s -> %d,%d)", row, column, r, c);
		}
	}
