package unnamed;

public class PrematureEndException extends SatException
{
    public PrematureEndException()
    {
        // Signals that a record ended before all its fields were read.
        super("Premature end of SAT record");
    }
}
