package unnamed;

/**
 * Receives the text of a report written by a {@link ReportWriter}, piece by piece, in document order.
 */
public interface ReportTarget
{
	/**
	 * Appends a piece of the report text.
	 */
	void add(String text);
}
