/*
 * Forwards the left margin field's changes to the settings: VALUE sets the left margin, and UNIT
 * sets the settings' length unit.
 */
package de.torrino.ac.swing.dialogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import de.torrino.util.measure.Length;
import de.torrino.util.measure.LengthUnit;

class LeftMarginListener implements PropertyChangeListener {

   final PrintSettings settings;
   
   final PageSetupPanel panel;
   
   LeftMarginListener(PageSetupPanel panel, PrintSettings settings) {
      this.panel = panel;
      this.settings = settings;
   }

   public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals("VALUE")) {
         settings.setLeftMargin((Length)evt.getNewValue());
      } else if (evt.getPropertyName().equals("UNIT")) {
         LengthUnit nu = (LengthUnit)evt.getNewValue();
         settings.setLengthUnit(nu);
      }
   }
}
