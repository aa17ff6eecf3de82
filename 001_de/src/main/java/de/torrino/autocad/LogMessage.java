/*
 * Immutable log line holding its text, a warning flag and a creation time.
 */
package de.torrino.autocad;

public class LogMessage {
	private final String message;
	private final boolean warning;
	private final long timestamp;

	/**
	 * Package-private form used for fixed entries such as Messages.SEPARATOR. The timestamp stays
	 * zero and the entry is never a warning.
	 */
	LogMessage(String message) {
		this.message = message;
		this.warning = false;
		this.timestamp = 0;
	}

	public LogMessage(String message, boolean warning) {
		this.message = message;
		this.warning = warning;
		// Entries built through the public constructor are stamped with wall-clock milliseconds at
		// construction.
		this.timestamp = System.currentTimeMillis();
	}

	public String getMessage() {
		return message;
	}

	public boolean isWarning() {
		return warning;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
