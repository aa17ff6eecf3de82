/*
 * Reads a length-prefixed blob from the proxy stream and parses it as a lightweight polyline of
 * the document, then exposes that polyline to visitors and to the dump. A length of zero yields no
 * entity, so visiting and dumping do nothing.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.database.LwPolyline;
import de.torrino.ac.database.Vertex;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.PrintStream;

public class LwPolylineProxy extends DumpableRecord
	{
	private final LwPolyline entity;

	LwPolylineProxy(final ProxyReader reader)
		{
		final int objectSize = reader.readInt();
		// The upper bound keeps objectSize + 3 from overflowing in the rounding below.
		if (objectSize < 0 || objectSize > Integer.MAX_VALUE - 3)
			{
			throw new AcRuntimeException(String.format("Invalid LW POLYLINE proxy object size %s!", objectSize));
			}
		// Rounds the size up to a multiple of 4 so the cursor stays word-aligned. For example, 10
		// bytes are read as 12, and those padding bytes go to the parser as well.
		final byte[] objectData = new byte[(objectSize + 3) & ~3];
		reader.readBytes(objectData);
		if (objectSize > 0)
			{
			// Only a non-empty blob is parsed; zero length leaves entity null for accept and
			// dumpDetails.
			entity = new LwPolyline(reader.getHeader());
			try
				{
				de.torrino.ac.io.dwg.LwPolylineReader.readPolyline(new de.torrino.ac.io.dwg.LwPolylineReader(reader.getHeader(), objectData), entity);
				}
			catch (final IOException ex)
				{
				// A parse failure is only logged, and entity keeps whatever the parser had already
				// set.
				Debug.error("Error during handling of LW POLYLINE proxy object!");
				}
			}
		else
			{
			entity = null;
			}
		}

	@Override
	public int getTypeCode()
		{
		// Same value as the 0x21 key in ProxyReader's factory table.
		return 33;
		}

	@Override
	public String getName()
		{
		return "LwPolyline";
		}

	@Override
	public void accept(final EntityVisitor visitor)
		{
		if (entity != null)
			{
			visitor.visit(entity);
			}
		}

	@Override
	protected void dumpDetails(final PrintStream out, final String indent)
		{
		if (entity == null)
			{
			return;
			}
		final Vertex[] vertexArray = entity.getVertexArray();

		out.printf("%s%20s: %s\n", indent, "# vertices", vertexArray.length);
		for (int i = 0; i < vertexArray.length; i++)
			{
			final Vertex vertex = vertexArray[i];
			out.printf("%s%20s: %s\n", indent, "vertex #", i);
			final String iii = indent + "  ";
			out.printf("%s%20s: %s\n", iii, "position", Transforms.formatPoint(vertex));
			out.printf("%s%20s: %s\n", iii, "id", vertex.getVertexFlags());
			out.printf("%s%20s: %s\n", iii, "bulge", vertex.getBulge());
			out.printf("%s%20s: %s\n", iii, "start width", vertex.getStartWidth());
			out.printf("%s%20s: %s\n", iii, "end width", vertex.getStartWidth());
			}
		}
	}
