/*
 * Container listener that recomputes the window state from the owner's tab count whenever a
 * component is added or removed. With no tabs, it shows the "EmptyView" card; with at least one,
 * it shows the "ModelView" card.
 */
package de.torrino.app.swing;

import java.awt.CardLayout;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;

import javax.swing.Action;
import javax.swing.JPanel;

class TabStateUpdater extends ContainerAdapter {
    final MainWindow owner;
    final CardLayout layout;
    final JPanel panel;

    TabStateUpdater(MainWindow owner, CardLayout layout, JPanel panel) {
        this.owner = owner;
        this.layout = layout;
        this.panel = panel;
    }

    private void updateEnabledState() {
        final int tabCount = owner.viewPanel.getTabCount();
        final boolean isEmpty = tabCount == 0;

        // These card names must match the ones used when the panel's CardLayout was filled.
        layout.show(panel, isEmpty ? "EmptyView" : "ModelView");
        // Actions that work on one document need at least one tab, including every action in
        // actionList.
        owner.addAction.setEnabled(!isEmpty);
        owner.printAction.setEnabled(!isEmpty);
        owner.closeAction.setEnabled(!isEmpty);
        owner.copyFilnameAction.setEnabled(!isEmpty);
        owner.copyViewAction.setEnabled(!isEmpty);
        for (Action action : owner.actionList) {
            action.setEnabled(!isEmpty);
        }
        // The close-all actions need more than one tab. With 1 tab, close is enabled but closeAll
        // and closeAllButActive are disabled; with 2 tabs, all of them are enabled.
        boolean multipleTabs = tabCount > 1;
        owner.closeAllButActiveAction.setEnabled(multipleTabs);
        owner.closeAllAction.setEnabled(multipleTabs);
    }

    @Override
    public void componentAdded(ContainerEvent e) {
        updateEnabledState();
    }

    @Override
    public void componentRemoved(ContainerEvent e) {
        updateEnabledState();
    }
}
