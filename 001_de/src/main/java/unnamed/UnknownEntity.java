/*
 * A fallback command that keeps any type code together with its raw bytes. Visitors receive
 * nothing, and a dump prints the bytes as a decimal array.
 */
package unnamed;

import java.io.PrintStream;
import java.util.Arrays;

public class UnknownEntity extends DumpableRecord
{
	private int typeCode;
	private byte[] data;

	/* package private */ UnknownEntity(int typeCode, byte[] data)
	{
		this.typeCode = typeCode;
		this.data = data;
	}

	@Override
	public int getTypeCode()
	{
		return typeCode;
	}

	@Override
	public String getName()
	{
		// getName formats as "Unknown 42" while toString gives "Unknown (42)"; callers relying on
		// either text must use the matching method.
		return String.format("Unknown %d", typeCode);
	}

	@Override
	public void accept(EntityVisitor visitor)
	{
		// nothing
	}

	@Override
	protected void dumpDetails(PrintStream stream, String indent)
	{
		stream.printf("%s%20s: %s\n", indent, "data", Arrays.toString(data));
	}

	@Override
	public String toString()
	{
		return String.format("Unknown (%d)", typeCode);
	}
}
