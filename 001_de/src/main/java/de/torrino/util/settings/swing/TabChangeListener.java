/*
 * Stores the selected tab index of a TabbedSettingsPanel in its SettingsGroup on each selection
 * change, which the panel reads back when it is built again.
 */
package de.torrino.util.settings.swing;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TabChangeListener implements ChangeListener {

    final SettingsGroup group;
    final TabbedSettingsPanel pane;

    TabChangeListener(TabbedSettingsPanel aPane, SettingsGroup aGroup) {
        this.pane = aPane;
        this.group = aGroup;
    }

    @Override
    public void stateChanged(ChangeEvent aE) {
        group.setTabIndex(pane.tabs.getSelectedIndex());
    }

}
