package de.torrino.app.swing;

import de.torrino.ac.view.swing.spatial.SpatialView;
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
        // The views' repaint request goes to the selected view; with none there is nothing to
        // refresh.
        SpatialView view = window.viewPanel.getSpatialDisplay();
        if (view != null) {
            view.getController().refresh(true);
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
