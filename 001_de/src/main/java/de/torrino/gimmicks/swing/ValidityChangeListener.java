/*
 * Switches a formatted field between its original look and the invalid background colour whenever
 * its editValid property changes.
 */
package de.torrino.gimmicks.swing;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFormattedTextField;

final class ValidityChangeListener implements PropertyChangeListener {
    final JFormattedTextField field;
    private final Color originalBackground;

    ValidityChangeListener(JFormattedTextField field) {
        this.field = field;
        // A null original background marks a field that was not opaque, so its validity is shown
        // by toggling opacity instead of restoring a colour.
        this.originalBackground = this.field.isOpaque() ? this.field.getBackground() : null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (field.isEditValid()) {
            if (originalBackground == null) {
                field.setOpaque(false);
            } else {
                field.setBackground(originalBackground);
            }
        } else {
            if (originalBackground == null) {
                field.setOpaque(true);
            }
            field.setBackground(InvalidFieldStyler.invalidBackground);
        }
    }
}
