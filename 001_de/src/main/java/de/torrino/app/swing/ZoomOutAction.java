package de.torrino.app.swing;

import de.torrino.ac.view.swing.spatial.SpatialView;
import de.torrino.gimmicks.swing.ResourcedAction;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;

import unnamed.DrawingView;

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
        // With no selected view there is nothing to zoom. A factor of 0.5 doubles the view width,
        // about the middle of the view.
        SpatialView view = window.viewPanel.getSpatialDisplay();
        if (view != null) {
            DrawingView controller = view.getController();
            Dimension size = controller.getViewSize();
            controller.zoomAt(0.5, new Point(size.width / 2, size.height / 2), true);
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
