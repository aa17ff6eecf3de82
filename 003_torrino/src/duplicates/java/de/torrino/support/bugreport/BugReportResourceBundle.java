/*
 * Supplies the English texts for the bug report dialogs as a fixed table of key/value pairs served
 * by the standard ResourceBundle lookup; locale variants such as the German one take precedence
 * for matching locales. Each key joins a component prefix with a tag, so
 * BugReportFallbackDialog.dlgSave.okay.message is the text behind that dialog's
 * I18N_TAG_SAVE_OKAY_MESSAGE. A %0 in a value is a placeholder, which the fallback dialog fills
 * with the saved file name.
 */
package de.torrino.support.bugreport;

import java.util.ListResourceBundle;

/**
 * Resource bundle for the bug report package
 *
 */
public class BugReportResourceBundle extends ListResourceBundle {
    /**
     * ListResourceBundle reads this array to build its lookup table. Each row is a key followed by
     * its String value, and a null in either position makes the lookup fail.
     */
    @Override
    protected Object[][] getContents() { return CONTENTS; }

    /**
     * Entries are grouped by the component that reads them: BugReportDialog, BugReportDisplay and
     * BugReportFallbackDialog. Swing renders values that start with <html> as HTML, so <br/>
     * breaks the line.
     */
    private static final Object[][] CONTENTS = {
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
        {"BugReportDisplay.BugReportIntro", "This is the complete data which would be sent to the server bugs.example over a secure channel:"},
        {"BugReportFallbackDialog.title", "Send Failure"},
        {"BugReportFallbackDialog.msgSorry-NAME[ACTION]", "Sorry! Sending the bug report failed with the following error:"},
        {"BugReportFallbackDialog.msgEmail-NAME[ACTION]", "<html>If you like you can save the report and send<br/>it via email to <tt>reporter@mail.example</tt>.<br/>To save space the report is saved as a ZIP file."},
        {"BugReportFallbackDialog.btSave-NAME[ACTION]", "Save"},
        {"BugReportFallbackDialog.btSave-TTT[ACTION]", "Saves the bug report as ZIP"},
        {"BugReportFallbackDialog.btSave-MNEMO[ACTION]", "S"},
        {"BugReportFallbackDialog.btClose-NAME[ACTION]", "Close"},
        {"BugReportFallbackDialog.btClose-TTT[ACTION]", "Closes this dialog"},
        {"BugReportFallbackDialog.btClose-MNEMO[ACTION]", "C"},
        {"BugReportFallbackDialog.dlgSave.title", "Choose a Location"},
        {"BugReportFallbackDialog.dlgSave.error.title", "Bug Report Save Failure"},
        {"BugReportFallbackDialog.dlgSave.okay.title", "Bug Report Save Success"},
        {"BugReportFallbackDialog.dlgSave.okay.message", "<html>The bug report was saved as<br/><tt>%0</tt><br/>You can now send it to <tt>support@mail.example</tt>.<br/>Thanks a lot for your cooperation!"},
    };
}
