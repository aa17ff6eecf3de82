/*
 * A command with type code 31 and no fields: visitors receive visitEnd, and a dump prints the
 * header with no detail lines.
 */
package unnamed;

import java.io.PrintStream;

final class PopTransformEntity extends DumpableRecord
{
	@Override
	public int getTypeCode()
	{
		return 31;
	}

	@Override
	public String getName()
	{
		return "Pop Transform";
	}

	@Override
	public void accept(EntityVisitor visitor)
	{
		visitor.visitEnd();
	}

	@Override
	protected void dumpDetails(PrintStream stream, String indent)
	{
		// nothing
	}
}
