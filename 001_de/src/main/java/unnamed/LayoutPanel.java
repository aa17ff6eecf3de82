package unnamed;

import de.torrino.i18n.I18n;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel with a given layout, in the default locale.
 */
public class LayoutPanel extends JPanel {

	public LayoutPanel() {
		super();
		// Both constructors set the default locale, so components asking this panel get that
		// locale.
		setLocale(I18n.getDefaultLocale());
	}

	public LayoutPanel(LayoutManager layout) {
		super(layout);
		setLocale(I18n.getDefaultLocale());
	}
}
