/*
 * Watches caret moves in a measure field's text box, keeps the panel's validity flag in step with
 * the text, and fires VALUE when a valid number differs from the last one.
 */
package de.torrino.ac.swing.dialogs;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import de.torrino.util.measure.Length;
import de.torrino.util.measure.LengthUnit;

class ValueCaretListener implements CaretListener {

   final MeasureInputPanel owner;
   
   ValueCaretListener(MeasureInputPanel owner) {
      this.owner = owner;
   }

   public void caretUpdate(CaretEvent e) {
      if (owner.valueField.isValueValid()) {
         owner.setValid(true);
         double newValue = owner.valueField.getValue();
         // owner.value holds the last number reported, so moving the caret without editing fires
         // nothing, and invalid text leaves it untouched.
         if (newValue != owner.value) {
            LengthUnit unit = owner.getUnit();
            // Both lengths use the currently selected unit.
            owner.firePropertyChange("VALUE", new Length(owner.value, unit), new Length(newValue, unit));
            owner.value = newValue;
         }
      } else {
         owner.setValid(false);
      }
   }
}
