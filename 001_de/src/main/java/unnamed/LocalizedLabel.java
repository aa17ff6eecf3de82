package unnamed;

import de.torrino.i18n.I18n;
import de.torrino.i18n.LocaleChangeListener;

import java.awt.IllegalComponentStateException;
import java.util.Locale;

import javax.swing.JLabel;

/**
 * Simple localized label.
 */
public class LocalizedLabel extends JLabel implements LocaleChangeListener {

	protected final String key;

	public LocalizedLabel(String resKey) {
		super();
		key = resKey;
		// Calling super bypasses the overridden setLocale. The label is applied once on the next
		// line instead.
		super.setLocale(I18n.getDefaultLocale());
		ActionLabels.applyToLabel(this, key, getLocale());
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Registered only while displayed, so the label follows locale changes only while it is
		// shown.
		I18n.addLocaleChangeListener(this);
	}

	@Override
	public void removeNotify() {
		I18n.removeLocaleChangeListener(this);
		super.removeNotify();
	}

	@Override
	public void setLocale(Locale l) {
		// This is read before the change. When it is null, because getLocale below caught the
		// exception, no relabeling happens.
		final Locale old = getLocale();
		super.setLocale(l);
		// Relabels only on a real change.
		if (old != null && !old.equals(l)) {
			ActionLabels.applyToLabel(this, key, l);
			invalidate();
		}
	}

	/**
	 * Like super method, but return <code>null</code> instead of throwing an exception.
	 *
	 * @return <code>null</code> instead of throwing an exception
	 */
	@Override
	public Locale getLocale() {
		try {
			return super.getLocale();
		} catch (IllegalComponentStateException e) {
			return null;
		}
	}
}
