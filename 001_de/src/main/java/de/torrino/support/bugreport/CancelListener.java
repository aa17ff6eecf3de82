package de.torrino.support.bugreport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

/**
 * {@link ActionListener} listening on actions from the "cancel" button
 * of a {@link BugReportDialog}.
 */
class CancelListener implements ActionListener
{
   final BugReportDialog bugReportDialog;
   final Preferences preferences;

   CancelListener(BugReportDialog bugReportDialog, Preferences preferences)
   {
      this.bugReportDialog = bugReportDialog;
      this.preferences = preferences;
   }

   public void actionPerformed(ActionEvent e)
   {
      // Cancel stores state and closes, exactly like the window close box.
      bugReportDialog.saveAndClose(preferences);
   }
}
