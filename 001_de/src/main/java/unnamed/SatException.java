package unnamed;

public class SatException extends BaseSatException
{
	/**
	 * Base for errors when reading SAT data.
	 */
	public SatException(String message)
	{
		super(message);
	}
	public SatException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
