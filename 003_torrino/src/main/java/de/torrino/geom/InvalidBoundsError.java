package de.torrino.geom;

/**
 * An error thrown when a property of invalid bounds is accessed.
 */
public class InvalidBoundsError extends Error
{
    private static final long serialVersionUID = -8891356266762179084L;

    /**
     * An Error rather than an exception, so callers need neither declare nor catch it.
     */
    public InvalidBoundsError()
    {
        super("Accessing property of invalid bounds!");
    }
}
