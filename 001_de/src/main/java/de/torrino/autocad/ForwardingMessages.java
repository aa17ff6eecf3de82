/*
 * Messages decorator that hands every call to a delegate. For text output it also records the
 * delegate's returned string in the inherited MessageLog, and it flags the warn variants as
 * warnings so they advance the log's counter. Progress and grouping calls pass through without
 * being recorded.
 */
package de.torrino.autocad;

public abstract class ForwardingMessages extends MessageLog implements Messages {
	private Messages delegate;

	ForwardingMessages(Messages delegate) {
		this.delegate = delegate;
	}

	@Override
	public String print(String message) {
		// The delegate's returned text is logged rather than the input, so the translated or
		// formatted output ends up in the log. A null return is dropped by addEntry.
		String routed = delegate.print(message);
		addEntry(routed, false);
		return routed;
	}

	@Override
	public String translate(String key) {
		String message = delegate.translate(key);
		addEntry(message, false);
		return message;
	}

	@Override
	public String print(String mask, Object... args) {
		String message = delegate.print(mask, args);
		addEntry(message, false);
		return message;
	}

	@Override
	public String warn(String message) {
		String routed = delegate.warn(message);
		addEntry(routed, true);
		return routed;
	}

	@Override
	public String translateWarning(String key) {
		String message = delegate.translateWarning(key);
		addEntry(message, true);
		return message;
	}

	@Override
	public String warn(String mask, Object... args) {
		String message = delegate.warn(mask, args);
		addEntry(message, true);
		return message;
	}

	@Override
	public void done() {
		delegate.done();
	}

	@Override
	public void onStep(double per) {
		delegate.onStep(per);
	}

	@Override
	public void onProgress(long step, long count) {
		delegate.onProgress(step, count);
	}

	@Override
	public Messages nested(String trampoline) {
		// Returns no nested log and does not consult the delegate.
		return null;
	}

	@Override
	public void startGroup() {
		delegate.startGroup();
	}

	@Override
	public void endGroup() {
		delegate.endGroup();
	}

	@Override
	public void printException(Throwable t) {
		delegate.printException(t);
	}

	public Messages getDelegate() {
		return delegate;
	}
}
