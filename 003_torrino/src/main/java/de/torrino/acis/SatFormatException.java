/*
 * Signals a problem in SAT format data as a specialised AcisException, with optional cause.
 */
package de.torrino.acis;

/**
 * Exception for SAT format problems.
 */
public class SatFormatException extends AcisException
{
    private static final long serialVersionUID = -3159338605401035675L;

    public SatFormatException(final String msg)
    {
        super(msg);
    }

    public SatFormatException(final String msg, final Throwable cause)
    {
        super(msg, cause);
    }
}
