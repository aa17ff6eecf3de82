/*
 * Messages implementation that only builds strings and prints nothing. Plain messages come back
 * unchanged, keys and masks are resolved through I18n in the stored locale, and warnings are
 * wrapped with the defaultWarningMask format. Progress, grouping and exception callbacks do
 * nothing, and nesting returns this same instance.
 */
package de.torrino.autocad;

import de.torrino.i18n.I18n;

import java.util.Locale;

public class LocalizedMessages implements Messages {
	private final Locale locale;

	public LocalizedMessages() {
		// The public constructor stores a null locale, which is then passed on to every I18n call.
		this(null);
	}

	LocalizedMessages(Locale locale) {
		this.locale = locale;
	}

	@Override
	public String print(String message) {
		return message;
	}

	@Override
	public String translate(String key) {
		return I18n.getString(key, locale);
	}

	@Override
	public String print(String mask, Object... args) {
		return I18n.format(locale, mask, args);
	}

	@Override
	public String warn(String message) {
		return I18n.format("defaultWarningMask", message, locale);
	}

	@Override
	public String translateWarning(String key) {
		return I18n.format("defaultWarningMask", I18n.getString(key, locale), locale);
	}

	@Override
	public String warn(String mask, Object... args) {
		return I18n.format("defaultWarningMask", I18n.format(locale, mask, args), locale);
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
	public void startGroup() {
	}

	@Override
	public void endGroup() {
	}

	@Override
	public void printException(Throwable t) {
	}

	@Override
	public Messages nested(String trampoline) {
		return this;
	}
}
