package de.torrino.acis;

/**
 * Unchecked exception for ACIS problems
 */
public class AcisRuntimeException extends RuntimeException {
	/**
	 * Being unchecked, this can leave code that cannot declare AcisException, such as Function
	 * lambdas.
	 */
	private static final long serialVersionUID = 1382908876896503165L;

	/**
	 * Constructs a new instance without detail message.
	 */
	public AcisRuntimeException() {}

	/**
	 * Constructs a new instance with a detail message.
	 */
	public AcisRuntimeException(final String msg) { super(msg); }

	/**
	 * Constructs a new instance with a detail message and a cause.
	 */
	public AcisRuntimeException(final String msg, final Throwable cause) { super(msg, cause); }

	/**
	 * Constructs a new instance with a cause.
	 */
	public AcisRuntimeException(final Throwable cause) { super(cause); }
}
