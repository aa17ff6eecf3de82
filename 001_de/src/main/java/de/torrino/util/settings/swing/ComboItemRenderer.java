/*
 * Renders combo entries with the item's localized description as tooltip and its icon beside the
 * text.
 */
package de.torrino.util.settings.swing;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import unnamed.PreferenceItem;

class ComboItemRenderer extends DefaultListCellRenderer {
    final Locale locale;
    final ComboBoxSettingEditor owner;

    ComboItemRenderer(ComboBoxSettingEditor owner, Locale locale) {
        super();
        this.owner = owner;
        this.locale = locale;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The default renderer returns itself, with the text taken from toString, which for a
        // LocalizedItem is the localized name. Setting the icon on this therefore changes the same
        // label.
        final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value != null) {
            final PreferenceItem item = (PreferenceItem) value;
            label.setToolTipText(item.getDescription(locale));
            this.setIcon(item.getIcon(locale));
        }
        return label;
    }
}
