package unnamed;

import de.torrino.i18n.I18n;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Combo box whose entries are resource keys, shown as their texts in the default locale.
 */
public class KeyedComboBox extends JComboBox<String> {

	public KeyedComboBox() {
		super();
		setLocale(I18n.getDefaultLocale());
		setRenderer(new KeyRenderer());
	}

	/**
	 * @return the resource key of the selected entry, or {@code null} if none is selected
	 */
	public String getSelectedKey() {
		return getItemAt(getSelectedIndex());
	}

	/**
	 * Shows a key as its text in the locale of the combo box.
	 */
	private final class KeyRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
				final boolean isSelected, final boolean cellHasFocus) {
			// The locale is looked up at render time, so a later setLocale changes the texts
			// shown. The items themselves stay keys.
			final Object text = value == null ? null : I18n.getString((String) value, KeyedComboBox.this.getLocale());
			// The renderer is given the text, not the key, so getSelectedKey still returns the
			// key.
			return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
		}
	}
}
