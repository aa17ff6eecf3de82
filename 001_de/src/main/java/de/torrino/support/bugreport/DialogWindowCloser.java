package de.torrino.support.bugreport;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

/**
 * A {@link WindowAdapter} which closes a {@link BugReportDialog} and saves
 * its bounds to a preference.
 */
class DialogWindowCloser extends WindowAdapter
{
   final BugReportDialog bugReportDialog;
   final Preferences preferences;

   DialogWindowCloser(BugReportDialog bugReportDialog, Preferences preferences)
   {
      this.bugReportDialog = bugReportDialog;
      this.preferences = preferences;
   }

   public void windowClosing(WindowEvent e)
   {
      // The close box takes the same path as Cancel, so state is stored either way.
      bugReportDialog.saveAndClose(preferences);
   }
}
