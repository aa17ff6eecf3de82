package unnamed;

import de.torrino.i18n.I18n;

import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * A collection of methods for labeling <code>AbstractButton</code>s and
 * <code>JMenuItem</code>s with resource bundle actions.
 */
public class ActionLabels {

	/**
	 * Labels the given menu item with the resource bundle keys from
	 * the given resource key and the given locale.
	 *
	 * @param mi  the menu item to label
	 * @param key the resource key to use
	 * @param loc the locale for the right resource to use
	 */
	public static void applyToMenuItem(JMenuItem mi, String key, Locale loc) {
		// The button labels come first. The accelerator is optional and is skipped when its key is
		// missing.
		applyToButton(mi, key, loc);
		try {
			final String acc = I18n.getString(key + "-ACCEL[ACTION]", loc);
			// An unparseable value yields a null key stroke, which leaves the item without an
			// accelerator.
			mi.setAccelerator(KeyStroke.getKeyStroke(acc));
		} catch (MissingResourceException mre) {
			// ignore
		}
	}


	/**
	 * Labels the given button with the resource bundle keys from
	 * the given resource key and the given locale.
	 *
	 * @param but the button to label
	 * @param key the resource key to use
	 * @param loc the locale for the right resource to use
	 */
	public static void applyToButton(AbstractButton but, String key, Locale loc) {
		// The name key is required, and a missing one propagates MissingResourceException. All the
		// other keys are optional.
		but.setText(I18n.getString(key + "-NAME[ACTION]", loc));
		try {
			but.setToolTipText(I18n.getString(key + "-TTT[ACTION]", loc));
		} catch (MissingResourceException mre) {
			// ignore
		}
		try {
			// Only the first character is used. An empty value fails in charAt and is swallowed by
			// the broad catch.
			but.setMnemonic(I18n.getString(key + "-MNEMO[ACTION]", loc).charAt(0));
		} catch (Exception e) {
			// ignore
		}

		// load icon
		try {
			final String icName = I18n.getString(key + "-ICON[ACTION]", loc);
			final Icon icon = FontSizer.loadIcon(icName);
			if (icon != null) {
				but.setIcon(icon);
				if (icon instanceof ColorableIcon) {
					final ColorableIcon ci = (ColorableIcon) icon;
					// A colorable icon also supplies the disabled icon. An explicit disabled-icon
					// key below overrides it.
					but.setDisabledIcon(ci.withColorMapping(ColorMapping.DISABLED));
				}
			} else {
				but.setIcon(null);
			}
		} catch (MissingResourceException mre) {
			// A missing icon key clears any earlier icon, so relabeling for another locale can
			// remove it.
			but.setIcon(null);
		}

		// load disabled icon
		try {
			final String icName = I18n.getString(key + "-ICON-DIS[ACTION]", loc);
			final Icon icon = FontSizer.loadIcon(icName);
			if (icon != null) {
				// Without a disabled-icon key, the disabled icon is left as it was.
				but.setDisabledIcon(icon);
			}
		} catch (MissingResourceException mre) {
			// ignore
		}
	}

	/**
	 * Labels the given lable with the resource bundle keys from
	 * the given resource key and the given locale.
	 *
	 * @param mi  the label to label
	 * @param key the resource key to use
	 * @param loc the locale for the right resource to use
	 */
	public static void applyToLabel(JLabel mi, String key, Locale loc) {
		mi.setText(I18n.getString(key + "-NAME[ACTION]", loc));
		try {
			mi.setToolTipText(I18n.getString(key + "-TTT[ACTION]", loc));
		} catch (MissingResourceException mre) {
			// ignore
		}
	}
}
