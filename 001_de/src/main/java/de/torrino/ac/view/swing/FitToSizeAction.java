/*
 * Toolbar action that calls zoomToFit on the view it was built with each time it fires, and keeps
 * the creating factory as its owner.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;

import unnamed.DrawingView;

class FitToSizeAction extends ToolBarAction {
    final DefaultStateFactory owner;

    FitToSizeAction(DefaultStateFactory defaultStateFactory, DrawingView view, long mask, String key) {
        super(view, mask, key);
        this.owner = defaultStateFactory;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.item.zoomToFit();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
