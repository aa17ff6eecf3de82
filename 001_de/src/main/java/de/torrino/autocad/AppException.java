/*
 * Checked, localizable exception whose four constructors pass a message key, optional format
 * parameters and an optional cause unchanged to LocalizableException.
 */
package de.torrino.autocad;

import de.torrino.i18n.LocalizableException;

/**
 * A localizable application specific extension to {@link LocalizableException}.
 */
public class AppException extends LocalizableException {

	public AppException(String messageKey) {
		super(messageKey);
	}

	public AppException(String messageKey, Object... params) {
		super(messageKey, params);
	}

	public AppException(Throwable cause, String messageKey) {
		super(cause, messageKey);
	}

	public AppException(Throwable cause, String messageKey, Object... params) {
		super(cause, messageKey, params);
	}
}
