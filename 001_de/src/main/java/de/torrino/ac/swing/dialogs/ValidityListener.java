/*
 * Asks the output target dialog to refresh its OK button whenever a field reports a VALIDITY
 * change; VALUE and UNIT events are ignored.
 */
package de.torrino.ac.swing.dialogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;

class ValidityListener implements PropertyChangeListener {

   final JButton okButton;
   
   final OutputTargetDialog dialog;
   
   ValidityListener(OutputTargetDialog dialog, JButton okButton) {
      this.dialog = dialog;
      this.okButton = okButton;
   }

   public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals("VALIDITY")) {
         dialog.updateOkButton(okButton);
      }
   }
}
