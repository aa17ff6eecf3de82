package de.torrino.support.bugreport;

import de.torrino.i18n.I18n;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import org.xml.sax.SAXException;

/**
 * {@link ActionListener} listening on actions from the "send" button
 * of a {@link BugReportDialog}.
 */
class SendListener implements ActionListener
{
   final ErrorSnapshot report;
   final BugReportDialog bugReportDialog;
   final Preferences preferences;

   SendListener(BugReportDialog bugReportDialog, ErrorSnapshot report, Preferences preferences)
   {
      this.bugReportDialog = bugReportDialog;
      this.report = report;
      this.preferences = preferences;
   }

   public void actionPerformed(ActionEvent e)
   {
      // A new sender with the default host and port is created for each click.
      ReportSender sender = new ReportSender();
      try {
         sender.send(report);
         JOptionPane.showMessageDialog(bugReportDialog.getContentPane(), I18n.getString("BugReportDialog.okay.message"),
            I18n.getString("BugReportDialog.okay.title"),
            JOptionPane.INFORMATION_MESSAGE);
      } catch (IOException ioe) {
         // On failure the fallback dialog offers to save the report to a file instead. It takes
         // the report as the report server reads it (the XML the sender streams).
         try {
            BugReportFallbackDialog dialog = new BugReportFallbackDialog(bugReportDialog,
               BugReport.readFromXml(new ByteArrayInputStream(report.toText(0).getBytes(StandardCharsets.UTF_8))),
               ioe, preferences);
            dialog.setVisible(true);
         } catch (IOException | SAXException e2) {
            // a report the library cannot read back is saved by the viewer's own fallback dialog
            FallbackDialog dialog = new FallbackDialog(bugReportDialog, report, ioe, preferences);
            dialog.setVisible(true);
         }
      }
      // Runs after both outcomes, so the report dialog always closes once a send attempt has been
      // made.
      bugReportDialog.saveAndClose(preferences);
   }
}
