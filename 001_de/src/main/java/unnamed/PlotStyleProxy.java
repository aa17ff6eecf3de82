/*
 * Reads two ints, a type and an index, for dumping only; accept gives the visitor nothing.
 */
package unnamed;

import java.io.PrintStream;

public class PlotStyleProxy extends DumpableRecord
	{
	private final int type;
	private final int index;

	PlotStyleProxy(final ProxyReader reader)
		{
		super();
		type = reader.readInt();
		index = reader.readInt();
		}

	@Override
	public int getTypeCode()
		{
		// Same value as the 0x1A key in ProxyReader's factory table.
		return 26;
		}

	@Override
	public String getName()
		{
		return "Plot Style";
		}

	@Override
	public void accept(final EntityVisitor visitor)
		{
		}

	@Override
	protected void dumpDetails(final PrintStream out, final String indent)
		{
		out.printf("%s%20s: %s\n", indent, "type", this.type);
		out.printf("%s%20s: %s\n", indent, "index", this.index);
		}
	}
