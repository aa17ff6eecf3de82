package de.torrino.autocad;

/**
 * Passes messages on unchanged and maps the progress reported into the range from {@code from}
 * to {@code to} of the receiving messages, so that one of several steps reports its part of the
 * whole.
 */
class ProgressRange implements Messages {
	private final Messages delegate;
	private final double from;
	private final double scale;

	ProgressRange(Messages delegate, double from, double to) {
		// from == to is allowed: scale is then 0 and every report maps to from.
		if (from < 0.0 || from > to || to > 1.0)
			throw new IllegalArgumentException("0 <= from <= to <= 1.0");
		this.delegate = delegate;
		this.from = from;
		this.scale = to - from;
	}

	@Override
	public void onStep(double progress) {
		// Example: from 0.25, to 0.75, progress 0.5 gives 0.25 + 0.5 * 0.5 = 0.5. Progress outside
		// 0 to 1 is not clamped.
		delegate.onStep(from + progress * scale);
	}

	@Override
	public void onProgress(long step, long count) {
		// A count of zero or less counts as complete (1.0) rather than dividing by zero.
		onStep(count > 0 ? (double) step / count : 1.0);
	}

	@Override
	public void done() {
		delegate.done();
	}

	@Override
	public String print(String message) {
		return delegate.print(message);
	}

	@Override
	public String translate(String key) {
		return delegate.translate(key);
	}

	@Override
	public String print(String mask, Object... args) {
		return delegate.print(mask, args);
	}

	@Override
	public String warn(String key) {
		return delegate.warn(key);
	}

	@Override
	public String translateWarning(String key) {
		return delegate.translateWarning(key);
	}

	@Override
	public String warn(String mask, Object... args) {
		return delegate.warn(mask, args);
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

	@Override
	public Messages nested(String infix) {
		// The nested instance comes straight from the delegate, so its progress is not mapped into
		// this range.
		return delegate.nested(infix);
	}
}
