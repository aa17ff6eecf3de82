/*
 * Toolbar action that undoes the last step on the view it was built with. It starts disabled and
 * then follows the view's undo availability through undoAvailabilityChanged, enabling or disabling
 * itself exactly as that callback reports.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;

import unnamed.DrawingView;

class BackwardAction extends AbstractSwingTool {
    final DefaultStateFactory owner;

    BackwardAction(DefaultStateFactory defaultStateFactory, DrawingView view, long mask, String key) {
        super(view, mask, key);
        this.owner = defaultStateFactory;
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.item.undo();
    }

    @Override
    public void undoAvailabilityChanged(boolean available) {
        setEnabled(available);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
