package de.torrino.app.swing;

import de.torrino.ac.view.swing.spatial.SpatialView;
import de.torrino.gimmicks.swing.ResourcedAction;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;

import unnamed.DrawingView;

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
        // With no selected view there is nothing to zoom. A factor of 2 halves the view width,
        // about the middle of the view.
        SpatialView view = window.viewPanel.getSpatialDisplay();
        if (view != null) {
            DrawingView controller = view.getController();
            Dimension size = controller.getViewSize();
            controller.zoomAt(2, new Point(size.width / 2, size.height / 2), true);
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
