/*
 * Reads a vertex count, then that many 3D points, and passes them to visitors as a point list.
 * Subclasses reuse both the read and the list.
 */
package unnamed;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class PolylineProxy extends DumpableRecord
	{
	protected final List<Point2> vertices;

	PolylineProxy(final ProxyReader reader)
		{
		super();

		// Each point is three doubles, so 2 vertices take 4 + 48 = 52 bytes. A negative count
		// makes the ArrayList constructor throw.
		final int vertexCount = reader.readInt();
		vertices = new ArrayList<>(vertexCount);
		for (int i = 0; i < vertexCount; i++)
			{
			final Point2 point = reader.readVector3();
			vertices.add(point);
			}
		}

	@Override
	public int getTypeCode()
		{
		return 6;
		}

	@Override
	public String getName()
		{
		return "Polyline";
		}

	@Override
	public void accept(final EntityVisitor visitor)
		{
		visitor.visitPoints(vertices);
		}

	@Override
	protected void dumpDetails(final PrintStream out, final String indent)
		{
		out.printf("%s%20s: %s\n", indent, "# vertices", vertices.size());
		int idx = 0;
		for (final Point2 vertex : vertices)
			{
			out.printf("%s%20s: %s\n", indent, "vertex " + idx++, vertex);
			}
		}
	}
