/*
 * Composite settings editor that shows one tab per child provider of a SettingsGroup, each child's
 * component wrapped in a scroll pane. The selected tab is restored from the group and written back
 * to it by TabChangeListener.
 */
package de.torrino.util.settings.swing;

import java.util.Iterator;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

class TabbedSettingsPanel extends CompositeSetting {

    final JTabbedPane tabs = new JTabbedPane(SwingConstants.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);

    public TabbedSettingsPanel(SettingsGroup<?> aGroup, Locale aLocale) {
        super(aGroup.getPrefix(), aLocale);

        for (Iterator<?> iter = aGroup.childIterator(); iter.hasNext();) {
            // Every child must be a SettingsProvider; any other object makes this cast throw.
            final SettingsProvider provider = (SettingsProvider) iter.next();
            final SettingsItem settingsItem = provider.createItem(aLocale);
            addItem(settingsItem);
            tabs.addTab(settingsItem.getTitle(), new JScrollPane(settingsItem.getComponent()));
            // The tab just added is the last one, so its index is the count minus one.
            tabs.setToolTipTextAt(tabs.getTabCount() - 1, settingsItem.getToolTip());
        }
        // Registered before the index is restored, so a restored index other than the current one
        // (0 after adding tabs) is written straight back to the group.
        tabs.addChangeListener(new TabChangeListener(this, aGroup));
        tabs.setSelectedIndex(aGroup.getTabIndex());
    }

    @Override
    public JComponent getComponent() {
        return tabs;
    }

}
