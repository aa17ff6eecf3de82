/*
 * Copies the right margin field's VALUE events into the settings' right margin as the new Length;
 * UNIT and VALIDITY events from that field change nothing here.
 */
package de.torrino.ac.swing.dialogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import de.torrino.util.measure.Length;

class RightMarginListener implements PropertyChangeListener {

   final PrintSettings settings;
   
   final PageSetupPanel panel;
   
   RightMarginListener(PageSetupPanel panel, PrintSettings settings) {
      this.panel = panel;
      this.settings = settings;
   }

   public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals("VALUE")) {
         settings.setRightMargin((Length)evt.getNewValue());
      }
   }
}
