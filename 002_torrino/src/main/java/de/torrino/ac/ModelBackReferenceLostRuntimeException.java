package de.torrino.ac;

/**
 * Thrown when an object of the drawing model has lost the reference to the drawing it belongs to.
 */
public class ModelBackReferenceLostRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so model methods can throw it without declaring it.
     */
    public ModelBackReferenceLostRuntimeException() {
        super("Reference to the drawing was lost");
    }
}
