/*
 * Represents one cell of a MeshProxy by its row and column; the mesh computes its normal from the
 * cell's corner vertices.
 */
package unnamed;

class MeshFace extends ShellFaceBase
	{
	private final int row;
	private final int column;
	final MeshProxy mesh;

	public MeshFace(final MeshProxy mesh, final int row, final int column)
		{
		super();
		this.mesh = mesh;
		this.row = row;
		this.column = column;
		}

	@Override
	protected Vec3 computeNormal()
		{
		return mesh.getFace(row, column);
		}


	@Override
	protected String label()
		{
		return String.format("Face(%d,%d)", row, column);
		}
	}
