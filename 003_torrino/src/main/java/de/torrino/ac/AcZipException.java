package de.torrino.ac;

import de.torrino.annotation.NotNull;

/**
 * Exception wrapping an error from zip handling.
 */
public class AcZipException extends AcException {

	/**
	 * The (internal) I18N tag for this exception.
	 */
	public static final String I18N_TAG = "err!zip";

	/**
	 * Needed because exceptions are Serializable.
	 */
	private static final long serialVersionUID = -45647268200294290L;

	/**
	 * Every instance carries the same I18N tag; only the cause differs.
	 */
	public AcZipException(@NotNull final Throwable cause) {
		super(cause, I18N_TAG);
	}
}
