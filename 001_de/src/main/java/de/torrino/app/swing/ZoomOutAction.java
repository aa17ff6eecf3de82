package de.torrino.app.swing;

import de.torrino.gimmicks.swing.ResourcedAction;

import java.awt.event.ActionEvent;

/**
 * Action that zooms the active view out through the view manager.
 */
class ZoomOutAction extends ResourcedAction {

    final MainWindow window;

    ZoomOutAction(MainWindow window, String text) {
        super(text);
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        window.viewManager.zoomOut();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
