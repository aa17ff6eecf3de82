/*
 * Builds one GridBagLayout panel for a settings group: each child provider creates its editor item
 * for the locale, the item is added to this composite, and its accessory and component fill one
 * two-column row.
 */
package de.torrino.util.settings.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Shows the child providers of a group one below the other, each accessory left of its component.
 */
class SettingsGroupPanel extends CompositeSetting {

    final JPanel panel = new JPanel(new GridBagLayout());

    public SettingsGroupPanel(SettingsGroup<?> aGroup, Locale aLocale) {
        super(aGroup.getPrefix(), aLocale);

        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 4, 2, 4);
        gbc.gridy = 0;
        // Each child must be a SettingsProvider; any other object makes the cast throw
        // ClassCastException.
        for (Iterator<?> iter = aGroup.childIterator(); iter.hasNext();) {
            final SettingsItem settingsItem = ((SettingsProvider) iter.next()).createItem(aLocale);
            addItem(settingsItem);
            final JComponent accessory = settingsItem.getAccessory();
            if (accessory != null) {
                gbc.gridx = 0;
                gbc.weightx = 0;
                // The accessory keeps its preferred size, right-aligned against the component.
                gbc.fill = GridBagConstraints.NONE;
                gbc.anchor = GridBagConstraints.EAST;
                panel.add(accessory, gbc);
            }
            final JComponent component = settingsItem.getComponent();
            if (component != null) {
                gbc.gridx = 1;
                // Weight 1 gives the component column all the extra width, and the accessory
                // column gets none.
                gbc.weightx = 1;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.anchor = GridBagConstraints.WEST;
                panel.add(component, gbc);
            }
            // The row advances even when an item has neither part, which leaves an empty row.
            ++gbc.gridy;
        }
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

}
