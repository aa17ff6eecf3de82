/*
 * Firing this action hands the work to the view panel of the window given at construction. No tab
 * is passed, so the panel's own selection decides which tab stays open.
 */
package de.torrino.app.swing;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

/**
 * Closes all views but the one of the selected tab.
 */
class CloseAllButActiveAction extends I18nAction {
    final MainWindow owner;

    CloseAllButActiveAction(MainWindow owner, String baseKey) {
        super(baseKey);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.viewPanel.closeOtherTabs();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
