package unnamed;

import java.util.Locale;

import javax.swing.JMenuItem;

/**
 * Menu item labeled from the resources of a key in a given locale.
 */
public class LocalizedMenuItem extends JMenuItem {

	/**
	 * The locale is applied once. No listener is registered, so later locale changes are not
	 * followed.
	 */
	public LocalizedMenuItem(String key, Locale loc) {
		super();
		ActionLabels.applyToMenuItem(this, key, loc);
	}
}
