/*
 * Toolbar action that redoes the last undone step on its view. It starts disabled and then follows
 * the view's redo availability through redoAvailabilityChanged, enabling or disabling itself
 * exactly as that callback reports.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;

import unnamed.DrawingView;

class ViewForwardAction extends AbstractSwingTool {
    final DefaultStateFactory owner;

    ViewForwardAction(DefaultStateFactory defaultStateFactory, DrawingView view, long mask, String key) {
        super(view, mask, key);
        this.owner = defaultStateFactory;
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.item.redo();
    }

    @Override
    public void redoAvailabilityChanged(boolean available) {
        setEnabled(available);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
