/*
 * Shows a modal dialog that tells the user that sending a bug report failed and offers to save the
 * report as a ZIP file instead. The constructor builds the message page and the button bar, wires
 * the Save and Close buttons and the window-close event, then restores the dialog bounds and the
 * last save directory from the given preferences. Save lets the user pick a file, writes the
 * report as a single deflated ZIP entry and, on success, closes through finish. Close and the
 * window-close event go straight to finish, which writes the bounds and directory back before
 * disposing. Both preference properties are static, so all instances share them.
 */
package de.torrino.support.bugreport;

import de.torrino.ac.AcException;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.gimmicks.swing.ResizableFileChooser;
import de.torrino.i18n.I18n;
import de.torrino.i18n.swing.RJButton;
import de.torrino.i18n.swing.RJLabel;
import de.torrino.util.debug.Debug;
import de.torrino.util.settings.BoundsPreferenceProperty;
import de.torrino.util.settings.DirectoryPreferenceProperty;
import de.torrino.util.settings.SimpleDirectoryPreferenceProperty;
import de.torrino.util.xml.OutputStreamStringCollector;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.prefs.Preferences;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * A Dialog for notifying the user about the fact that sending the bug report failed and asking them to send it via e-mail instead.
 * <h2>Resources</h2>
 * <table border=1>
 * <tr><th>Tag</th><th>Usage</th></tr>
 * <tr><td>BugReportFallbackDialog.title</td><td>The dialog's title</td></tr>
 * <tr><td>BugReportFallbackDialog.msgSorry</td><td>the error message</td></tr>
 * <tr><td>BugReportFallbackDialog.msgEmail</td><td>The text prompting user to send the report by e-mail</td></tr>
 * <tr><td>BugReportFallbackDialog.btSave</td><td>The bug report should be saved</td></tr>
 * <tr><td>BugReportFallbackDialog.btClose</td><td>The bug report dialog should be closed</td></tr>
 * <tr><td>BugReportFallbackDialog.dlgSave.title</td><td>The title of the "save" dialog</td></tr>
 * <tr><td>BugReportFallbackDialog.dlgSave.error.title</td><td>"Save FAILED" dialog title</td></tr>
 * <tr><td>BugReportFallbackDialog.dlgSave.okay.title</td><td>"Save DONE" dialog title</td></tr>
 * <tr><td>BugReportFallbackDialog.dlgSave.okay.message</td><td>"Save DONE" text.<br/>%0 is replaced by the file name</td></tr>
 * </table>
 * <h2>Thread Safety</h2>
 * Direct use of Swing => EDT only
 *
 */
class BugReportFallbackDialog extends JDialog {
    private static final long serialVersionUID = -4462132564517545437L;

    /**
     * Every tag below is built from this prefix, so each one must match a key in the resource
     * bundles; for example I18N_TAG_SAVE_OKAY_MESSAGE resolves to
     * BugReportFallbackDialog.dlgSave.okay.message.
     */
    private static final String I18N_PREFIX = "BugReportFallbackDialog.";

    /** The dialog's title */
    static final String I18N_TAG_TITLE = I18N_PREFIX + "title";
    /** The error message */
    static final String I18N_TAG_SORRY = I18N_PREFIX + "msgSorry";
    /** The text prompting user to send the report by e-mail */
    static final String I18N_TAG_EMAIL = I18N_PREFIX + "msgEmail";
    /** The bug report should be saved */
    static final String I18N_TAG_SAVE = I18N_PREFIX + "btSave";
    /** The bug report dialog should be closed */
    static final String I18N_TAG_CLOSE = I18N_PREFIX + "btClose";


    private static final String I18N_SAVE_PREFIX = I18N_PREFIX + "dlgSave.";

    /** dialog title */
    static final String I18N_TAG_SAVE_TITLE = I18N_SAVE_PREFIX + "title";

    private static final String I18N_SAVE_ERROR_PREFIX = I18N_SAVE_PREFIX + "error.";
    /** "Save FAILED" dialog title */
    static final String I18N_TAG_SAVE_ERROR_TITLE = I18N_SAVE_ERROR_PREFIX + "title";
    private static final String I18N_SAVE_OKAY_PREFIX = I18N_SAVE_PREFIX + "okay.";
    /** "Save DONE" dialog title */
    static final String I18N_TAG_SAVE_OKAY_TITLE = I18N_SAVE_OKAY_PREFIX + "title";
    /** The Text for the "Save DONE" dialog.
     * <br/>%0 is replaced by the file name */
    static final String I18N_TAG_SAVE_OKAY_MESSAGE = I18N_SAVE_OKAY_PREFIX + "message";


    /**
     * Window bounds and the last save directory are static and shared by all dialogs; the
     * constructor fills them from preferences and finish writes them back.
     */
    private static final BoundsPreferenceProperty PP_DIALOG_BOUNDS = new BoundsPreferenceProperty("DIA_BUG_REPORT_FALLBACK_BOUNDS");
    private static final DirectoryPreferenceProperty PP_SAVE = new SimpleDirectoryPreferenceProperty("DIA_BUG_REPORT_FALLBACK_SAVE_DIR");

    BugReportFallbackDialog(@NotNull BugReportDialog parent, @NotNull final BugReport bugReport, @NotNull Throwable throwable, @Nullable final Preferences prefs) {
        // The third argument makes the dialog modal, so showing it blocks input to the parent
        // BugReportDialog until it is disposed.
        super(parent, I18n.getString(I18N_TAG_TITLE), true);

        // * * * Create Center Content * * *
        final Box page = Box.createVerticalBox();
        {
            page.add(new RJLabel(I18N_TAG_SORRY));

            // The throwable's user message goes into a read-only scrollable text area, so a long
            // error text does not stretch the dialog.
            final String userMessage = AcException.getUserMessage(throwable);
            page.add(new JScrollPane(new NonEditableTextArea(userMessage)));

            page.add(new RJLabel(I18N_TAG_EMAIL));
        }
        getContentPane().add(page, BorderLayout.CENTER);

        // * * * Create South Panel * * *
        final Box buttonPage = Box.createHorizontalBox();
        {
            final RJButton saveButton = new RJButton(I18N_TAG_SAVE);
            buttonPage.add(saveButton);
            saveButton.addActionListener((e) -> {
                // A new chooser is built on each click and is handed the shared save-directory
                // property; it accepts a single plain file only.
                final JFileChooser chooser = new ResizableFileChooser(PP_SAVE);
                chooser.setDialogTitle(I18n.getString(I18N_TAG_SAVE_TITLE));
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                chooser.setMultiSelectionEnabled(false);

                final File currentDirectory = chooser.getCurrentDirectory();
                final Calendar calendar = new GregorianCalendar();

                // Proposes a name of the form caff-bugreport-yyyyMMdd-HHmmss.zip with zero-padded
                // fields; Calendar.MONTH counts from 0, hence the +1, so a month value of 2
                // becomes 03.
                final String fileName = String.format("caff-bugreport-%04d%02d%02d-%02d%02d%02d.zip",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND));

                chooser.setSelectedFile(new File(currentDirectory, fileName));

                // If the chooser is cancelled or closed, the result is not APPROVE_OPTION, nothing
                // is written and this dialog stays open.
                final int result = chooser.showSaveDialog(getContentPane());
                if (result == JFileChooser.APPROVE_OPTION) {
                    try {
                        final FileOutputStream outputStream = new FileOutputStream(chooser.getSelectedFile());
                        final ZipOutputStream zipStream = new ZipOutputStream(outputStream);
                        // The archive is deflated at the best compression level and holds exactly
                        // one entry, report.xml, which contains the report's XML.
                        zipStream.setMethod(ZipOutputStream.DEFLATED);
                        zipStream.setLevel(Deflater.BEST_COMPRESSION);
                        zipStream.putNextEntry(new ZipEntry("report.xml"));
                        bugReport.writeXml(new OutputStreamStringCollector(zipStream));
                        zipStream.flush();
                        // Closing the ZIP stream writes the archive's central directory, and
                        // without it the file would not be a readable ZIP.
                        zipStream.close();
                        outputStream.close();

                        JOptionPane.showMessageDialog(getContentPane(),
                            I18n.format(I18N_TAG_SAVE_OKAY_MESSAGE, chooser.getSelectedFile()),
                            I18n.getString(I18N_TAG_SAVE_OKAY_TITLE),
                            JOptionPane.INFORMATION_MESSAGE);
                        // Only a successful save closes the dialog and persists the directory. On
                        // an IOException the error is logged and shown, and the dialog stays open
                        // so the user can try another location.
                        finish(prefs);
                    } catch (IOException e1) {
                        Debug.error(e1);
                        JOptionPane.showMessageDialog(getContentPane(),
                            AcException.getUserMessage(e1),
                            I18n.getString(I18N_TAG_SAVE_ERROR_TITLE),
                            JOptionPane.ERROR_MESSAGE);
                    }
                }
            });

            // Horizontal glue pushes the Close button to the right edge and leaves Save on the
            // left.
            buttonPage.add(Box.createHorizontalGlue());
            final RJButton closeButton = new RJButton(I18N_TAG_CLOSE);
            buttonPage.add(closeButton);
            closeButton.addActionListener((e) -> finish(prefs));
        }
        buttonPage.setBorder(BorderFactory.createEtchedBorder());
        getContentPane().add(buttonPage, BorderLayout.SOUTH);

        // * * * Set Locations * * *
        if (prefs != null) {
            // Preferences are read before the dialog is shown, so the first Save click already
            // sees the stored directory; with null prefs the static properties keep the values
            // they already hold.
            PP_DIALOG_BOUNDS.readFrom(prefs);
            PP_SAVE.readFrom(prefs);
        }
        // When no stored bounds are applied, setWindowBounds returns false, and the dialog is then
        // sized to its content and centred over the parent.
        if (!PP_DIALOG_BOUNDS.setWindowBounds(this)) {
            pack();
            setLocationRelativeTo(parent);
        }

        // Closing the window from its frame also goes through finish, so bounds and directory are
        // saved whether the user leaves by Close, by the frame or after a successful save.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                finish(prefs);
            }
        });
    }

    /**
     * Writes the current window bounds and the shared save directory to prefs when prefs is given,
     * then disposes the dialog; with null prefs nothing is persisted.
     */
    private void finish(@Nullable Preferences prefs) {
        if (prefs != null) {
            PP_DIALOG_BOUNDS.storeWindowBounds(prefs, this);
            PP_SAVE.storeTo(prefs);
        }
        dispose();
    }

}
