/*
 * Toolbar action that starts a ZoomStepper on its view with a negative quarter-turn angle each
 * time it fires. The magnitude matches the Math.PI / 2 used by RotateCcwAction.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;

import unnamed.DrawingView;
import unnamed.ZoomStepper;

class RotateCwAction extends ToolBarAction {
    final DefaultStateFactory owner;

    RotateCwAction(DefaultStateFactory defaultStateFactory, DrawingView view, long mask, String key) {
        super(view, mask, key);
        this.owner = defaultStateFactory;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        (new ZoomStepper(this.item, -1.5707963267948966D)).start2();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
