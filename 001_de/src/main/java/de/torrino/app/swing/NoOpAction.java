/*
 * Named action whose actionPerformed does nothing, for places that need an Action with a label but
 * no effect.
 */
package de.torrino.app.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoOpAction extends AbstractAction {

    final MainWindow window;

    NoOpAction(MainWindow window, String text) {
        super(text);
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Do nothing
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
