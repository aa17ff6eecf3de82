package de.torrino.app.swing;

import de.torrino.gimmicks.swing.ResourcedAction;

import java.awt.event.ActionEvent;

/**
 * Action that zooms the active view in through the view manager.
 */
class ZoomInAction extends ResourcedAction {

    final MainWindow window;

    ZoomInAction(MainWindow window, String text) {
        super(text);
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        window.viewManager.zoomIn();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
