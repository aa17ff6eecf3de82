package de.torrino.gimmicks.swing;

import de.torrino.util.measure.Length;

import javax.swing.JFormattedTextField;

/**
 * Text field that handles (is backed by) a {@link Length}.
 */
public class MeasureTextField extends JFormattedTextField {
	public MeasureTextField() {
		super(new MeasureFormatter());
        // Invalid edits get a highlighted background.
        InvalidFieldStyler.installInvalidHighlight(this);
	}

	public Length getMeasure() {
		// The cast holds because MeasureFormatter yields Length values. It is null while no value
		// has been committed.
		return (Length)getValue();
	}
}
