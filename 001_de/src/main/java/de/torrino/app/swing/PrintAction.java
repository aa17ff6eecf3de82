package de.torrino.app.swing;

import de.torrino.gimmicks.swing.I18nAction;

import java.awt.event.ActionEvent;

/**
 * Prints the current view: opens the print preview, which leads to the printer.
 */
class PrintAction extends I18nAction {
    final MainWindow owner;

    PrintAction(MainWindow owner, String baseKey) {
        super(baseKey);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Preview and printer choice happen inside the window's print path. This action only
        // starts it.
        owner.printView();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
