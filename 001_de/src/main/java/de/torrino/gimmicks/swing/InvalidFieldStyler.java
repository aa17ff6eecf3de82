package de.torrino.gimmicks.swing;

import java.awt.Color;

import javax.swing.JFormattedTextField;

import unnamed.Settings;

/**
 * Helper for the {@link MeasureTextField}. Changes the field's background
 * on invalid input.
 */
public class InvalidFieldStyler {
    /**
     * Colour read from settings, with a light red fallback.
     */
    public static final Color invalidBackground = Settings.getColor("field.invalid.bg", new Color(0xFF, 0xE0, 0xE0));

    /**
     * Install invalid value highlighting.
     * <p>
     * Register a {@link java.beans.PropertyChangeListener} on the field,
     * which checks the {@link javax.swing.JFormattedTextField#isEditValid()} property and sets
     * the opacity and background accordingly.
     * @param field a {@link javax.swing.JFormattedTextField} 
     */
    public static void installInvalidHighlight(JFormattedTextField field) {
        // The listener is built first so that it records the field's opacity and background before
        // they are changed below.
        ValidityChangeListener validityChangeListener = new ValidityChangeListener(field);
        field.addPropertyChangeListener("editValid", validityChangeListener);
        // The listener reacts only to later changes, so the current state is applied once here.
        if (!field.isEditValid()) {
            field.setOpaque(true);
            field.setBackground(invalidBackground);
        }
    }
}
