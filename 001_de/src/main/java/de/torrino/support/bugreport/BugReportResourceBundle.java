/*
 * English texts, stored as key/value pairs, for the bug report dialog, the report display, and the
 * fallback dialog shown when sending fails. BugReportDialog and BugReportPanel register this
 * bundle by class name with I18n in their static initialisers. BugReportResourceBundle_de supplies
 * German texts under the same keys.
 */
package de.torrino.support.bugreport;

import java.util.ListResourceBundle;

/**
 * As the base bundle, it serves locales without their own bundle class, and standard
 * ResourceBundle lookup falls back to it for any key a locale bundle lacks.
 */
public class BugReportResourceBundle extends ListResourceBundle
{
   /**
    * Keys ending in -NAME, -TTT or -MNEMO extend a base key such as BugReportDialog.btSend, which
    * is the key the dialog hands to LocalizedButton. A %0 marks where I18n.format inserts an
    * argument; FallbackSaveListener passes the chosen file for dlgSave.okay.message. Values that
    * start with <html> are rendered as HTML by Swing, so <br/> breaks the line.
    */
   private static final Object[][] contents = {
      {"BugReportDialog.title", "Bug Report Information"},
         {"BugReportDialog.btSend-NAME[ACTION]", "Send the Report"},
         {"BugReportDialog.btSend-TTT[ACTION]", "Sends the report via an encrypted connection to a server"},
         {"BugReportDialog.btCancel-NAME[ACTION]", "Cancel"},
         {"BugReportDialog.btCancel-TTT[ACTION]", "Closes this dialog without sending a report"},
         {"BugReportDialog.okay.title", "Bug Report Send Success"},
         {"BugReportDialog.okay.message", "<html>The bug report was successfully send.<br/>Thanks a lot for your cooperation!"},
      {"BugReportDisplay.Architecture", "Architecture"},
      {"BugReportDisplay.BugReport", "Bug Report"},
      {"BugReportDisplay.Column.Item", "Item"},
      {"BugReportDisplay.Column.Value", "Value"},
      {"BugReportDisplay.Data", "Binary Data"},
      {"BugReportDisplay.Environment", "Local Environment"},
      {"BugReportDisplay.Exception1", "Exception: %0"},
      {"BugReportDisplay.Extra", "Additional Information"},
      {"BugReportDisplay.File", "File Info"},
      {"BugReportDisplay.Format", "Format"},
      {"BugReportDisplay.Info", "Info"},
      {"BugReportDisplay.Java", "Java Info"},
      {"BugReportDisplay.Name", "Name"},
      {"BugReportDisplay.OperationSystem", "Operation System Info"},
      {"BugReportDisplay.JavaRunTime", "Java Runtime Info"},
      {"BugReportDisplay.Stacktrace", "Stack Trace"},
      {"BugReportDisplay.Type", "Type"},
      {"BugReportDisplay.Version", "Version"},
      {"BugReportDisplay.JavaVirtualMachine", "Java Virtual Machine Info"},
      {"BugReportDisplay.DataIntro_1", "Critical Data extracted from File (%0 bytes):"},
      {"BugReportDisplay.BugReportIntro", "This is the complete data which would be sent to the server reports.example over a secure channel:"},
      {"BugReportFallbackDialog.title", "Send Failure"},
         {"BugReportFallbackDialog.msgSorry-NAME[ACTION]", "Sorry! Sending the bug report failed with the following error:"},
         {"BugReportFallbackDialog.msgEmail-NAME[ACTION]", "<html>If you like you can save the report and send<br/>it via email to <tt>developer@support.example</tt>.<br/>To save space the report is saved as a ZIP file."},
         {"BugReportFallbackDialog.btSave-NAME[ACTION]", "Save"},
         {"BugReportFallbackDialog.btSave-TTT[ACTION]", "Saves the bug report as ZIP"},
         {"BugReportFallbackDialog.btSave-MNEMO[ACTION]", "S"},
         {"BugReportFallbackDialog.btClose-NAME[ACTION]", "Close"},
         {"BugReportFallbackDialog.btClose-TTT[ACTION]", "Closes this dialog"},
         {"BugReportFallbackDialog.btClose-MNEMO[ACTION]", "C"},
         {"BugReportFallbackDialog.dlgSave.title", "Choose a Location"},
         {"BugReportFallbackDialog.dlgSave.error.title", "Bug Report Save Failure"},
         {"BugReportFallbackDialog.dlgSave.okay.title", "Bug Report Save Success"},
         {"BugReportFallbackDialog.dlgSave.okay.message", "<html>The bug report was saved as<br/><tt>%0</tt><br/>You can now send it to <tt>bugreports@support.example</tt>.<br/>Thanks a lot for your cooperation!"},
   };

   /**
    * Returns the same static array on every call, and ListResourceBundle builds its lookup table
    * from it.
    */
   protected Object[][] getContents()
   {
      return contents;
   }
}
