/*
 * Action that opens the owner's file dialog. Its clone is the plain superclass clone, sharing the
 * same owner.
 */
package de.torrino.app.swing;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

class OpenFileAction extends I18nAction {
    final MainWindow owner;

    OpenFileAction(MainWindow owner, String baseKey) {
        super(baseKey);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.openFileDialog();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
