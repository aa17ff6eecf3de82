/*
 * Holds a mesh point together with its grid row and column, so its normal can be requested from
 * the mesh, which sums the normals of the adjacent cells.
 */
package unnamed;

class MeshVertex extends ShellVertexBase
	{
	private final int row;
	private final int column;
	final MeshProxy mesh;

	MeshVertex(final MeshProxy mesh, final int row, final int column, final Point2 position)
		{
		super(position);
		this.mesh = mesh;
		this.row = row;
		this.column = column;
		}

	@Override
	protected Vec3 computeNormal()
		{
		return mesh.getVertexNormal(row, column);
		}

	@Override
	protected String label()
		{
		return String.format("Vertex[%s,%s]", row, column);
		}
	}
