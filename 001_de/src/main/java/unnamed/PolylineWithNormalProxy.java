/*
 * Extends the polyline payload with a trailing normal of three doubles, read after the points.
 */
package unnamed;

import java.io.PrintStream;

public class PolylineWithNormalProxy extends PolylineProxy
	{
	private final Vec3 normal;

	PolylineWithNormalProxy(final ProxyReader reader)
		{
		super(reader);

		this.normal = reader.readNormal();
		}

	@Override
	public int getTypeCode()
		{
		return 32;
		}

	@Override
	public String getName()
		{
		return "Polyline with Normal";
		}

	@Override
	public void accept(final EntityVisitor visitor)
		{
		// Visitors receive only the points; the normal appears only in the dump.
		super.accept(visitor);
		}

	@Override
	protected void dumpDetails(final PrintStream out, final String indent)
		{
		super.dumpDetails(out, indent);
		out.printf("%s%20s: %s\n", indent, "normal", this.normal);
		}
	}
