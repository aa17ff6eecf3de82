/*
 * Converts the displayed number when the user picks another unit in a measure field's combo,
 * firing a UNIT event with the old and new unit first.
 */
package de.torrino.ac.swing.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class UnitItemListener implements ItemListener {

   final MeasureInputPanel owner;
   
   UnitItemListener(MeasureInputPanel owner) {
      this.owner = owner;
   }

   public void itemStateChanged(ItemEvent evt) {
      int idx = owner.unitCombo.getSelectedIndex();
      // Skips events that find the index unchanged, so one switch converts the value only once.
      if (idx != owner.selectedUnitIndex) {
         owner.firePropertyChange("UNIT", owner.units[owner.selectedUnitIndex], owner.units[idx]);
         owner.value = owner.valueField.getValue();
         // Converts from the old unit before selectedUnitIndex moves; for example, 0.0254 in
         // meters becomes 1 in inches.
         owner.valueField.setValue(owner.units[idx].convertFrom(owner.value, owner.units[owner.selectedUnitIndex]));
         owner.selectedUnitIndex = idx;
      }
   }
}
