/*
 * An infinite line with type code 12, read as two 3D points. Visitors get the start point and a
 * direction from pointOnLine.vectorTo(startPoint); a dump prints both points.
 */
package unnamed;

import java.io.PrintStream;

public class XLineEntity extends DumpableRecord
{
	protected final Point2 startPoint;
	protected final Point2 pointOnLine;

	/* package private */ XLineEntity(ProxyReader reader)
	{
		this.startPoint = reader.readVector3();
		this.pointOnLine = reader.readVector3();
	}

	@Override
	public int getTypeCode()
	{
		return 12;
	}

	@Override
	public String getName()
	{
		return "XLine";
	}

	@Override
	public void accept(EntityVisitor visitor)
	{
		// Only the computed vector is passed, not the second point, so the visitor works from a
		// point and a direction.
		visitor.visitXLine(startPoint, pointOnLine.vectorTo(startPoint));
	}

	@Override
	protected void dumpDetails(PrintStream stream, String indent)
	{
		stream.printf("%s%20s: %s\n", indent, "start point", startPoint);
		stream.printf("%s%20s: %s\n", indent, "point on line", pointOnLine);
	}
}
