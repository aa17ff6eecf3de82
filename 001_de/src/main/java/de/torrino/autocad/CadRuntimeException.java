/*
 * Unchecked exception carrying a plain message and, optionally, a cause, both passed straight to
 * RuntimeException.
 */
package de.torrino.autocad;

/**
 * Generic runtime exception.
 *
 */
public class CadRuntimeException extends RuntimeException {
	public CadRuntimeException(String message) {
		super(message);
	}

	public CadRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
