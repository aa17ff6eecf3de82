/*
 * Checked exception with an optional message; both constructors only forward to Exception, and it
 * adds no fields of its own.
 */
package de.torrino.ac.model.java2d;

/**
 * Throw if a transformation cannot be flattened
 */
public class NonFlatableTransformationException extends Exception {
    private static final long serialVersionUID = -1566199483814530312L;

    public NonFlatableTransformationException() {
        super();
    }

    public NonFlatableTransformationException(String message) {
        super(message);
    }
}
