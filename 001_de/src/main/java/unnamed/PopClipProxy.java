/*
 * Carries no payload, so ProxyReader keeps one shared instance. Visiting it calls visitStart, and
 * dumping prints no details.
 */
package unnamed;

import java.io.PrintStream;

final class PopClipProxy extends DumpableRecord
	{
	@Override
	public int getTypeCode()
		{
		// Same value as the 0x1C key in ProxyReader's factory table.
		return 28;
		}

	@Override
	public String getName()
		{
		return "Pop Clip";
		}

	@Override
	public void accept(final EntityVisitor visitor)
		{
		visitor.visitStart();
		}

	@Override
	protected void dumpDetails(final PrintStream out, final String indent)
		{
		}
	}
