/*
 * Action that passes the request straight to owner.importPreferences. copy and clone return the
 * superclass clone cast to I18nAction, so the copy still refers to the same owner.
 */
package de.torrino.app.swing;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

class ImportPreferencesAction extends I18nAction {
    final MainWindow owner;

    ImportPreferencesAction(MainWindow owner, String baseKey) {
        super(baseKey);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.importPreferences();
    }

    /**
     * clone calls this method, so both ways of copying give the same result.
     */
    public I18nAction copy() throws CloneNotSupportedException {
        return (I18nAction)super.clone();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
