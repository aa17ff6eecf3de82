/*
 * Menu action that ends the application through owner.exitWithCode(0), the same call that
 * WindowCloseAdapter makes when the window is closed.
 */
package de.torrino.app.swing;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

class ExitAction extends I18nAction {
    final MainWindow owner;

    ExitAction(MainWindow owner, String baseKey) {
        super(baseKey);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.exitWithCode(0);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
