package de.torrino.gimmicks.swing;

import java.text.ParsePosition;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Re-parses the whole text on every caret move. Text is valid only if the format consumes all of
 * it, so "1.5x" stops before the x and is rejected.
 */
class CaretValidator implements CaretListener {
    final DoubleTextField owner;

    CaretValidator(DoubleTextField owner) {
        this.owner = owner;
    }

    @Override
    public void caretUpdate(CaretEvent e) {
        // The user caused the caret to move, let's check the
        // state of the text and set the style accordingly.

        // Get the text they typed in
        String s = owner.getText();

        // Try parsing it
        double oldDouble = owner.value;
        boolean oldValid = owner.valid;
        ParsePosition p = new ParsePosition(0);
        Number num = owner.f.parse(s, p);
        if ((num == null) || (p.getIndex() != s.length())) {
            // input is invalid
            owner.valid = false;
        } else {
            // input is valid
            owner.valid = true;
            // Value changes only on valid input, so invalid text keeps the last valid value.
            owner.value = num.doubleValue();
        }

        // Is the validity about to change?
        if (oldValid != owner.valid) {
            // yes it is, fire an event about it
            owner.firePropertyChange("JDoubleTextField.VALID", oldValid, owner.valid);
        }

        // Change the background color based on validity
        if (owner.valid) {
            // valid value, revert to default background color
            owner.setBackground(owner.validBackground);

            // maybe also signal change in value
            if (owner.value != oldDouble) {
                // VALUE fires after VALID, so listeners already see the new validity.
                owner.firePropertyChange("JDoubleTextField.VALUE", oldDouble, owner.value);
            }
        } else {
            // invalid value, show pink background
            owner.setBackground(DoubleTextField.invalidColor);
        }
    }
}
