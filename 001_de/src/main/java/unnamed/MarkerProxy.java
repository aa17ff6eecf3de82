/*
 * Reads a single int marker and passes it straight to the visitor.
 */
package unnamed;

import java.io.PrintStream;

public class MarkerProxy extends DumpableRecord
	{
	private final int marker;

	MarkerProxy(final ProxyReader reader)
		{
		super();
		this.marker = reader.readInt();
		}

	@Override
	public int getTypeCode()
		{
		// Same value as the 0x13 key in ProxyReader's factory table.
		return 19;
		}

	@Override
	public String getName()
		{
		return "Marker";
		}

	@Override
	public void accept(final EntityVisitor visitor)
		{
		visitor.visit(this.marker);
		}

	@Override
	protected void dumpDetails(final PrintStream out, final String indent)
		{
		out.printf("%s%20s: %s\n", indent, "marker", this.marker);
		}
	}
