/*
 * Firing this action hands the work to the view panel of the window given at construction; nothing
 * from the event is used.
 */
package de.torrino.app.swing;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

/**
 * Closes all views.
 */
class CloseAllAction extends I18nAction {
    final MainWindow owner;

    CloseAllAction(MainWindow owner, String baseKey) {
        super(baseKey);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.viewPanel.closeAllTabs();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
