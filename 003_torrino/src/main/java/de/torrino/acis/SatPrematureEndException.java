package de.torrino.acis;

/**
 * Premature end of SAT token stream
 */
public class SatPrematureEndException extends SatFormatException
{
    /**
     * Thrown when the token stream ends before a record is complete.
     */
    private static final long serialVersionUID = -3986227276126639067L;

    public SatPrematureEndException()
    {
        super("Premature end of SAT record");
    }
}
