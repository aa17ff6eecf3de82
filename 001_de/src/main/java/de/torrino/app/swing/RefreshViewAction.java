package de.torrino.app.swing;

import de.torrino.gimmicks.swing.ResourcedAction;

import java.awt.event.ActionEvent;

/**
 * Action that asks the window's view manager to refresh the views.
 */
class RefreshViewAction extends ResourcedAction {

    final MainWindow window;

    RefreshViewAction(MainWindow window, String text) {
        super(text);
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        window.viewManager.refresh();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
