package de.torrino.ac.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

/**
 * Closes the dialog with its settings kept, storing its bounds in the preferences given at
 * construction.
 */
class PreferencesActionListener implements ActionListener {

   final Preferences prefs;
   
   final OutputTargetDialog dialog;
   
   PreferencesActionListener(OutputTargetDialog dialog, Preferences prefs) {
      this.dialog = dialog;
      this.prefs = prefs;
   }

   public void actionPerformed(ActionEvent e) {
      dialog.closeDialog(prefs);
   }
}
