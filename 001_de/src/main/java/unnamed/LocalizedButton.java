/*
 * A JButton that takes its text, tooltip, mnemonic and icons from ActionLabels for a stored
 * resource key, and applies them again when its locale changes. It listens to I18n locale changes
 * only while it is part of a displayed hierarchy.
 */
package unnamed;

import de.torrino.i18n.I18n;
import de.torrino.i18n.LocaleChangeListener;

import java.awt.IllegalComponentStateException;
import java.util.Locale;

import javax.swing.JButton;

/**
 * Simple localized button.
 */
public class LocalizedButton extends JButton implements LocaleChangeListener {

	protected String key;

	public LocalizedButton(String resKey) {
		super();
		// Calls the super method directly, because the override below would try to relabel while
		// no key is set yet.
		super.setLocale(I18n.getDefaultLocale());
		setResourceKey(resKey);
	}

	protected void setResourceKey(String resKey) {
		key = resKey;
		ActionLabels.applyToButton(this, resKey, getLocale());
	}

	@Override
	public void addNotify() {
		super.addNotify();
		I18n.addLocaleChangeListener(this);
	}

	@Override
	public void removeNotify() {
		I18n.removeLocaleChangeListener(this);
		super.removeNotify();
	}

	@Override
	public void setLocale(Locale l) {
		final Locale old = getLocale();
		super.setLocale(l);
		// getLocale returns null when no locale can be resolved, so a first locale never triggers
		// relabeling; an equal locale is also skipped.
		if (old != null && !old.equals(l)) {
			if (key != null) {
				setResourceKey(key);
				invalidate();
			}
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
