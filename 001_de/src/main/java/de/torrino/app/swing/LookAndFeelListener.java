/*
 * Refreshes the UI delegates of the owner's whole component tree when a property named "LAF_NAME"
 * changes. Every other property name is ignored.
 */
package de.torrino.app.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

class LookAndFeelListener implements PropertyChangeListener {
    final MainWindow owner;

    LookAndFeelListener(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if ("LAF_NAME".equals(evt.getPropertyName())) {
            SwingUtilities.updateComponentTreeUI(owner);
        }
    }
}
