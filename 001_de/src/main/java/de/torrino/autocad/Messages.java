package de.torrino.autocad;

import unnamed.ProgressListener;

/**
 * Output of messages, warnings and progress.
 */
public interface Messages extends ProgressListener {
	/**
	 * Separator entry {@code ================}.
	 */
	LogMessage SEPARATOR = new LogMessage("================");

	/**
	 * Simply prints the given message using {@link System#out}.
	 */
	Messages CONSOLE = new ConsoleMessages();

	/**
	 * Output methods return the final text, so wrappers like ForwardingMessages can record it.
	 */
	String print(String message);

	String translate(String key);

	String print(String mask, Object... args);

	String warn(String key);

	String translateWarning(String key);

	String warn(String mask, Object... args);

	void startGroup();

	void endGroup();

	void printException(Throwable t);

	/**
	 * Yields a Messages for the given infix; implementations here may return themselves.
	 */
	Messages nested(String infix);
}
