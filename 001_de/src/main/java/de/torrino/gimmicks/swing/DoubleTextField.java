package de.torrino.gimmicks.swing;

import de.torrino.i18n.I18n;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.JTextField;

/** <p>JTextField that manages a double.</p>
 *
 * <p>This text field checks on caret updates whether or not the user has
 * typed a parsable double. If not, it colors its background pink as a warning.</p>
 *
 */
public class DoubleTextField extends JTextField {
	// color to use when showing an error
	static final Color invalidColor = new Color(255, 128, 128);

	// normal background color that text fields have
	Color validBackground;

	// is the entered text representing a double?
	boolean valid = true;

	// what the field represents
	double value;

	// formatter used to format the number
	DecimalFormat f;

	/**
	 * The background is captured after the text is set. CaretValidator restores it for valid
	 * input.
	 */
	private void init(double d, String format) {
        this.value = d;

        // Create formatter
        f = new DecimalFormat(format,
            new DecimalFormatSymbols(I18n.getDefaultLocale()));

        // Set object's text
        this.setText( f.format(d) );

        // Remember the default background color
        validBackground = getBackground();

        // Listen for changes in the text
        addCaretListener(new CaretValidator(this));
    }

    /** <p>Creates a {@code DoubleTextField} containing the value 0.0.</p>
     */
    public DoubleTextField() {
        this(0.0);
    }

    /** <p>Creates a {@code DoubleTextField} containing a given value. This
     * value will only change if the user edits the text or the program sets
     * a new value.</p>
     *
     * @param d the initial value
     */
    public DoubleTextField(double d) {
		// At least one integer digit and one to six fraction digits, so 2 shows as "2.0" and 1.25
		// as "1.25". Separators follow the I18n default locale.
		init(d, "#####0.0#####");
	}

	/** <p>Tests whether the current text in this text field represents a
     * valid double.</p>
     *
     * @return {@code true} if the content of this text field represents
     *  a valid double.
     */
    public boolean isValueValid() {
        return valid;
    }

    /** <p>Returns the double the text in this text field represents.</p>
     *
     * @return The value
     * @see #setValue
     */
    public double getValue() {
        // Returns NaN while the text does not parse.
        return isValueValid() ? value : Double.NaN;
    }

    /** <p>Sets the value this text field represents.</p>
     *
     * @param d The new value
     * @see #getValue
     */
    public void setValue(double d) {
        // Set the text -- this may set valid state, too
        this.setText(f.format(d));

        // Was the value changed?
        if (this.value != d) {
            // If the caret listener has already parsed the new text, value may equal d here, and
            // the events come from that listener instead.
            double oldValue = this.value;
            this.value = d;

            // Marked valid before VALUE fires, so listeners see the valid state first.
            if (! this.valid) {
                this.valid = true;
                firePropertyChange("JDoubleTextField.VALID", false, this.valid);
            }
            firePropertyChange("JDoubleTextField.VALUE", oldValue, d);
        }
    }

}
