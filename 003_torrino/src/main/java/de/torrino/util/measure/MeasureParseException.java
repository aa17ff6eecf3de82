package de.torrino.util.measure;

/**
 * Thrown when a text can't be parsed as a length.
 */
public class MeasureParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public MeasureParseException(String message) {
        // Checked, so callers of parse must handle text that is no length.
        super(message);
    }
}
