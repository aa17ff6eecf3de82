package de.torrino.ac.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

/**
 * Opens the preferences editor of the dialog with the preferences store given at construction.
 */
class PreferencesActionListener implements ActionListener {

   final Preferences prefs;
   
   final PrintDialog dialog;
   
   PreferencesActionListener(PrintDialog dialog, Preferences prefs) {
      this.dialog = dialog;
      this.prefs = prefs;
   }

   public void actionPerformed(ActionEvent e) {
      dialog.editPreferences(prefs);
   }
}
