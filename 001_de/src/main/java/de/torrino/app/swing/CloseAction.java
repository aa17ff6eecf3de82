/*
 * Firing this action hands the work to the view panel of the window given at construction; the
 * action keeps no other state.
 */
package de.torrino.app.swing;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

/**
 * Closes the view of the selected tab.
 */
class CloseAction extends I18nAction {
    final MainWindow owner;

    CloseAction(MainWindow owner, String baseKey) {
        super(baseKey);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The event is ignored, so the panel's current selection alone decides which tab closes.
        owner.viewPanel.closeSelectedTab();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
