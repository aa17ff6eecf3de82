/*
 * Messages implementation that writes every line to standard output. Translated and formatted
 * variants resolve text through I18n and then funnel into print(String), warnings print exactly
 * like ordinary messages, and progress and grouping calls do nothing.
 */
package de.torrino.autocad;

import de.torrino.i18n.I18n;

final class ConsoleMessages implements Messages {
	@Override
	public String print(String message) {
		System.out.println(message);
		return message;
	}

	@Override
	public String translate(String key) {
		return print(I18n.getString(key));
	}

	@Override
	public String print(String mask, Object... args) {
		return print(I18n.format(mask, args));
	}

	@Override
	public String warn(String message) {
		return print(message);
	}

	@Override
	public String translateWarning(String key) {
		return translate(key);
	}

	@Override
	public String warn(String mask, Object... args) {
		return print(mask, args);
	}

	@Override
	public void done() {
	}

	@Override
	public void onStep(double per) {
	}

	@Override
	public void onProgress(long step, long count) {
	}

	@Override
	public Messages nested(String trampoline) {
		// Nesting adds no prefix; the same console instance is returned.
		return this;
	}

	@Override
	public void startGroup() {
	}

	@Override
	public void endGroup() {
	}

	@Override
	public void printException(Throwable t) {
	}
}
