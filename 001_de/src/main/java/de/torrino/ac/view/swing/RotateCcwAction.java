/*
 * Toolbar action that starts a ZoomStepper on its view with an angle of Math.PI / 2 each time it
 * fires. RotateCwAction uses the same magnitude with the opposite sign.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;

import unnamed.DrawingView;
import unnamed.ZoomStepper;

class RotateCcwAction extends ToolBarAction {
    final DefaultStateFactory owner;

    RotateCcwAction(DefaultStateFactory defaultStateFactory, DrawingView view, long mask, String key) {
        super(view, mask, key);
        this.owner = defaultStateFactory;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        (new ZoomStepper(this.item, Math.PI / 2.0D)).start2();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
