package unnamed;

/**
 * Collects the text of a report in memory.
 */
public class StringReportTarget
		implements ReportTarget
{
	private final StringBuilder buffer = new StringBuilder();


	@Override
	public void add( final String text )
	{
		buffer.append( text );
	}


	/**
	 * Returns the text collected so far.
	 */
	public String contents()
	{
		// Each call makes a new String, so later adds leave earlier results unchanged.
		return buffer.toString();
	}
}
