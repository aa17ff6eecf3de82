/*
 * Saves a snapshot to a ZIP file when the save button of the fallback dialog is pressed. It
 * preselects a time-stamped name in the chooser's current directory and writes the report's XML as
 * the single entry report.xml. On success it confirms and closes the dialog through saveAndClose.
 * An IOException is logged and shown, and the dialog stays open for another try.
 */
package de.torrino.support.bugreport;

import de.torrino.i18n.ErrorMessages;
import de.torrino.i18n.I18n;
import de.torrino.gimmicks.swing.PersistentFileChooser;
import de.torrino.util.debug.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.prefs.Preferences;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import unnamed.ReportWriter;
import unnamed.StreamReportWriter;

/**
 * {@link ActionListener} listening on actions from the "save" button
 * of a {@link FallbackDialog}.
 */
class FallbackSaveListener implements ActionListener
{
   final FallbackDialog fallbackDialog;
   final ErrorSnapshot report;
   final Preferences preferences;

   FallbackSaveListener(FallbackDialog fallbackDialog, ErrorSnapshot report, Preferences preferences)
   {
      this.fallbackDialog = fallbackDialog;
      this.report = report;
      this.preferences = preferences;
   }

   public void actionPerformed(ActionEvent e)
   {
      JFileChooser selector = new PersistentFileChooser(FallbackDialog.saveDirSetting);
      selector.setDialogTitle(I18n.getString("BugReportFallbackDialog.dlgSave.title"));
      selector.setFileSelectionMode(JFileChooser.FILES_ONLY);
      selector.setMultiSelectionEnabled(false);

      // Build default file name
      File currentDir = selector.getCurrentDirectory();
      // Uses the current local time. Calendar.MONTH counts from 0, hence the +1, and each field is
      // zero-padded, so 9:05:07 in the morning gives the time part 090507.
      Calendar cal = new GregorianCalendar();
      String defaultName = String.format("app-bugreport-%04d%02d%02d-%02d%02d%02d.zip",
         cal.get(Calendar.YEAR),
         cal.get(Calendar.MONTH) + 1,
         cal.get(Calendar.DAY_OF_MONTH),
         cal.get(Calendar.HOUR_OF_DAY),
         cal.get(Calendar.MINUTE),
         cal.get(Calendar.SECOND)
      );
      selector.setSelectedFile(new File(currentDir, defaultName));
      // Cancelling the chooser returns without writing anything.
      if (selector.showSaveDialog(fallbackDialog.getContentPane()) == JFileChooser.APPROVE_OPTION) {
         try {
            FileOutputStream fw = new FileOutputStream(selector.getSelectedFile());
            ZipOutputStream zs = new ZipOutputStream(fw);
            zs.setMethod(ZipOutputStream.DEFLATED);
            zs.setLevel(Deflater.BEST_COMPRESSION);
            zs.putNextEntry(new ZipEntry("report.xml"));
            // The writer wraps the ZIP stream, so everything writeContents emits lands inside
            // report.xml.
            final ReportWriter ps = new StreamReportWriter(zs);
            report.writeContents(ps);
            zs.flush();
            // Closing the ZIP stream finishes the archive by writing its central directory;
            // without this step the file cannot be read as a ZIP archive.
            zs.close();
            fw.close();
            JOptionPane.showMessageDialog(fallbackDialog.getContentPane(),
               I18n.format("BugReportFallbackDialog.dlgSave.okay.message", selector.getSelectedFile()),
               I18n.getString("BugReportFallbackDialog.dlgSave.okay.title"),
               JOptionPane.INFORMATION_MESSAGE
            );
            // Reached only after the file has been written, so a failed save keeps the dialog
            // open.
            fallbackDialog.saveAndClose(preferences);
         } catch (IOException ioe) {
            // The error is logged, then described to the user under the localized save-error
            // title.
            Debug.d(ioe);
            JOptionPane.showMessageDialog(fallbackDialog.getContentPane(), ErrorMessages.describe(ioe),
               I18n.getString("BugReportFallbackDialog.dlgSave.error.title"),
               JOptionPane.ERROR_MESSAGE);
         }
      }
   }
}
