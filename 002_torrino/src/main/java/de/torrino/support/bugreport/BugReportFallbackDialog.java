/*
 * Modal dialog shown when sending a report failed. It shows an apology, the failure's user message
 * and an email hint, and offers to save the report as a zip or to close. A successful save and a
 * close both go through `finish`, which stores the window bounds and last save directory when
 * preferences are given, then disposes the dialog. The save button comes from the static
 * `makeSaveButton`, which takes its own parent component and success action. Its directory
 * preference is a static field shared by every button it builds. Bounds and directory are read
 * from preferences in the constructor before the dialog is first sized.
 */
package de.torrino.support.bugreport;

import de.torrino.ac.AcException;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.gimmicks.swing.ResizableFileChooser;
import de.torrino.i18n.I18n;
import de.torrino.i18n.swing.RJButton;
import de.torrino.i18n.swing.RJLabel;
import de.torrino.io.OutputStreamStringCollector;
import de.torrino.util.debug.Debug;
import de.torrino.util.settings.BoundsPreferenceProperty;
import de.torrino.util.settings.DirectoryPreferenceProperty;
import de.torrino.util.settings.SimpleDirectoryPreferenceProperty;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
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

/*
	This class provides a fallback dialog if sending a bug report has failed.
 */
class BugReportFallbackDialog extends JDialog
{
	private static final long serialVersionUID = -4462132564517545437L;
	
	/**
	 * Every i18n key below is built from this prefix, e.g. the title key becomes
	 * "BugReportFallbackDialog.title".
	 */
	private static final String I18N_PREFIX = "BugReportFallbackDialog.";
	
	//
	//
	// I18n tags
	//
	//
	
	static final String I18N_TAG_TITLE			= I18N_PREFIX + "title";
	static final String I18N_TAG_SORRY			= I18N_PREFIX + "msgSorry";
	static final String I18N_TAG_EMAIL			= I18N_PREFIX + "msgEmail";
	static final String I18N_TAG_SAVE			= I18N_PREFIX + "btSave";
	static final String I18N_TAG_CLOSE			= I18N_PREFIX + "btClose";
	
	/**
	 * Save-dialog keys nest one level deeper, and the error and okay keys one more level below
	 * that.
	 */
	private static final String I18N_SAVE_PREFIX = I18N_PREFIX + "dlgSave.";
	
	static final String I18N_TAG_SAVE_TITLE		= I18N_SAVE_PREFIX + "title";
	
	private static final String I18N_SAVE_ERROR_PREFIX = I18N_SAVE_PREFIX + "error.";
	
	static final String I18N_TAG_SAVE_ERROR_TITLE	= I18N_SAVE_ERROR_PREFIX + "title";
	
	private static final String I18N_SAVE_OKAY_PREFIX = I18N_SAVE_PREFIX + "okay.";
	
	static final String I18N_TAG_SAVE_OKAY_TITLE	= I18N_SAVE_OKAY_PREFIX + "title";
	static final String I18N_TAG_SAVE_OKAY_MESSAGE	= I18N_SAVE_OKAY_PREFIX + "message";
	
	//
	//
	// Preferences properties
	//
	//
	
	private static final BoundsPreferenceProperty PP_DIALOG_BOUNDS = new BoundsPreferenceProperty(
			"DIA_BUG_REPORT_FALLBACK_BOUNDS");
	
	/**
	 * Remembers the directory used by the save file chooser; being static, it is shared by this
	 * dialog and every button made by makeSaveButton.
	 */
	private static final DirectoryPreferenceProperty PP_SAVE = new SimpleDirectoryPreferenceProperty(
			"DIA_BUG_REPORT_FALLBACK_SAVE_DIR");
	
	//
	//
	// Package-private constructor
	//
	//
	
	BugReportFallbackDialog(final @NotNull BugReportDialog parent, final @NotNull BugReport bugReport, final @NotNull Throwable reason, final @Nullable Preferences preferences) {
		// The true flag makes the dialog modal, blocking input to the parent dialog while it is
		// open.
		super(parent, I18n.getString(I18N_TAG_TITLE), true);
		
		// Show a proper message
		final Box msgBox = Box.createVerticalBox();
		
		msgBox.add(new RJLabel(I18N_TAG_SORRY));
		
		// Show technical details
		final String reasonMessage = AcException.getUserMessage(reason);
		
		// The failure's user message sits in a scroll pane so a long message does not stretch the
		// dialog.
		msgBox.add(new JScrollPane(new ReportTextArea(reasonMessage)));
		msgBox.add(new RJLabel(I18N_TAG_EMAIL));
		
		getContentPane().add(msgBox, BorderLayout.CENTER);
		
		// Create and show buttons
		final Box buttonBox = Box.createHorizontalBox();
		
		// After a successful save the dialog runs finish, storing its preferences and closing; a
		// cancelled or failed save leaves it open.
		final RJButton btSave = makeSaveButton(getContentPane(), bugReport, () -> finish(preferences));
		new RJButton(I18N_TAG_SAVE);
		buttonBox.add(btSave);
		buttonBox.add(Box.createHorizontalGlue());
		final RJButton btClose = new RJButton(I18N_TAG_CLOSE);
		buttonBox.add(btClose);
		// Closing goes through finish like saving, so preferences are stored before dispose.
		btClose.addActionListener(e -> finish(preferences));
		
		buttonBox.setBorder(BorderFactory.createEtchedBorder());
		getContentPane().add(buttonBox, BorderLayout.SOUTH);
		
		//
		// Set bounds
		//

		if (preferences != null) {
			// Preferences must be read before setWindowBounds below, and PP_SAVE must be loaded
			// before the save button opens its file chooser.
			PP_DIALOG_BOUNDS.readFrom(preferences);
			
			// Set additional PP values
			PP_SAVE.readFrom(preferences);
		}
		
		// When setWindowBounds reports false, the dialog falls back to its packed size placed
		// relative to the parent.
		if (!PP_DIALOG_BOUNDS.setWindowBounds(this)) {
			pack();
			setLocationRelativeTo(parent);
		}
		
		// The window's own close control also goes through finish, so bounds are stored the same
		// way as with the buttons.
		addWindowListener(new WindowAdapter() {
			// Window closing -> store preferences
			@Override
			public void windowClosing(final WindowEvent e) {
				finish(preferences);
			}
		});
	}
	
	/**
	 * Builds a save button whose click asks for a target file and writes the report into a zip
	 * holding a single report.xml entry. toCenter positions the chooser and message boxes.
	 * onSuccess runs only after the zip is written and the success message is dismissed. An
	 * IOException is logged and shown instead, and onSuccess is skipped.
	 */
	@NotNull
	static RJButton makeSaveButton(final @Nullable Component toCenter, final @NotNull BugReport bugReport, final @Nullable Runnable onSuccess) {
		final RJButton btSave = new RJButton(I18N_TAG_SAVE);
		btSave.addActionListener(e -> {
			// Save button clicked -> save bug report into zip file
			final JFileChooser fileChooser = new ResizableFileChooser(PP_SAVE);
			
			fileChooser.setDialogTitle(I18n.getString(I18N_TAG_SAVE_TITLE));
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setMultiSelectionEnabled(false);
			// The proposed file name is placed in whatever directory the chooser, built with
			// PP_SAVE, starts in.
			final File defaultDir = fileChooser.getCurrentDirectory();
			
			final Calendar cal = new GregorianCalendar();
			// Timestamp name with zero-padded fields; Calendar months start at 0, so the +1 turns
			// January's 0 into 01.
			final String name = String.format("caff-bugreport-%04d%02d%02d-%02d%02d%02d.zip",
											  cal.get(Calendar.YEAR),
											  cal.get(Calendar.MONTH) + 1,
											  cal.get(Calendar.DAY_OF_MONTH),
											  cal.get(Calendar.HOUR_OF_DAY),
											  cal.get(Calendar.MINUTE),
											  cal.get(Calendar.SECOND));
			fileChooser.setSelectedFile(new File(defaultDir, name));
			
			// Cancelling or closing the chooser skips saving entirely and leaves onSuccess unrun.
			if (fileChooser.showSaveDialog(toCenter) == JFileChooser.APPROVE_OPTION) {
				// Approved by user -> save zip
				try {
					// Files.newOutputStream creates the file or truncates an existing one; closing
					// the zip stream writes the archive directory, so the success message comes
					// only after this block.
					try (final ZipOutputStream zipOutputStream = new ZipOutputStream(Files.newOutputStream(fileChooser.getSelectedFile().toPath()))) {
						// All consumed -> write file
						zipOutputStream.setMethod(ZipOutputStream.DEFLATED);
						// Best compression trades speed for the smallest zip.
						zipOutputStream.setLevel(Deflater.BEST_COMPRESSION);
						
						// Write the report
						final ZipEntry reportEntry = new ZipEntry("report.xml");
						zipOutputStream.putNextEntry(reportEntry);
						// The collector is not closed separately; the zip stream's close at the
						// end of the try finishes the entry and the archive.
						bugReport.writeXml(new OutputStreamStringCollector(zipOutputStream));
						zipOutputStream.flush();
					}
					
					// We are done
					JOptionPane.showMessageDialog(toCenter,
												  I18n.format(I18N_TAG_SAVE_OKAY_MESSAGE, fileChooser.getSelectedFile()),
												  I18n.getString(I18N_TAG_SAVE_OKAY_TITLE),
												  JOptionPane.INFORMATION_MESSAGE);
					if (onSuccess != null) {
						onSuccess.run();
					}
				} catch (final IOException ex) {
					// An IOException from opening, writing or closing the zip ends up here, is
					// logged, and is shown to the user with its user message.
					Debug.error(ex);
					JOptionPane.showMessageDialog(toCenter,
												  AcException.getUserMessage(ex),
												  I18n.getString(I18N_TAG_SAVE_ERROR_TITLE),
												  JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		return btSave;
	}
	
	//
	//
	// Private methods
	//
	//
	
	private void finish(final @Nullable Preferences preferences) {
		// With null preferences nothing is stored and the dialog just closes.
		if (preferences != null) {
			PP_DIALOG_BOUNDS.storeWindowBounds(preferences, this);
			
			// Store other PP values
			PP_SAVE.storeTo(preferences);
		}
		
		// Now close the dialog
		dispose();
	}
}
