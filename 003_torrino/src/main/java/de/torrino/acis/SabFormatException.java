/*
 * Signals a problem in SAB format data as a specialised AcisException, with optional cause.
 */
package de.torrino.acis;

/**
 * Exception for SAB format problems.
 */
public class SabFormatException extends AcisException
{
    private static final long serialVersionUID = -3159338605401035675L;

    public SabFormatException(final String msg)
    {
        super(msg);
    }

    public SabFormatException(final String msg, final Throwable cause)
    {
        super(msg, cause);
    }
}
