package de.torrino.ac.database;

/**
* Thrown when parsing of a description string fails.
*/
class DescriptionParseException extends Exception
{
    /**
     * Checked; splitDescription throws it when no type character is found or '~' ends the
     * description.
     */
    DescriptionParseException(final String message)
    {
        super(message);
    }
}
