package de.torrino.app.swing;

import de.torrino.ac.view.swing.spatial.SpatialView;
import de.torrino.gimmicks.swing.ResourcedAction;

import java.awt.event.ActionEvent;

import unnamed.DrawingView;
import unnamed.FillMode;

/**
 * Action that toggles the window's display.
 */
class ToggleDisplayAction extends ResourcedAction {

    final MainWindow window;

    ToggleDisplayAction(MainWindow window, String text) {
        super(text);
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Switches the selected view's display mode between unfilled and filled faces; from the
        // drawing's own mode (FillMode.Default) it goes to unfilled.
        SpatialView view = window.viewPanel.getSpatialDisplay();
        if (view != null) {
            DrawingView controller = view.getController();
            controller.setFillMode(controller.getFillMode() == FillMode.Wireframe ? FillMode.Filled : FillMode.Wireframe);
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
