/*
 * Base for export actions that draw the current view into a file or into the standard input of an
 * external command. actionPerformed seeds PrintSettings from the stored preferences and the
 * current view, and lets OutputTargetDialog edit them. It then saves them back, opens the target
 * stream and asks the subclass's createExporter for a drawer over that stream. The drawing runs in
 * an ExportTask on a low-priority thread, with an ExportCompletionHandler registered on that task,
 * and the action returns without waiting for it.
 */
package de.torrino.app.swing;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import javax.swing.JOptionPane;

import de.torrino.ac.swing.dialogs.OutputTargetDialog;
import de.torrino.ac.swing.dialogs.PrintSettings;
import de.torrino.gimmicks.swing.I18nAction;
import de.torrino.i18n.I18n;
import unnamed.BackgroundTask;
import unnamed.AbstractDrawer;

abstract class AbstractExportAction
	extends I18nAction
{
	/**
	 * Shared with ExportTask, which takes the progress listener from it while drawing.
	 */
	final AppContext context;
	/**
	 * Passed on to OutputTargetDialog; subclasses fix it, false for PDF and true for PostScript.
	 */
	private final boolean interactive;
	private final String description;
	private final String extension;
	
	protected AbstractExportAction(String i18nkey, String description, String extension,
			boolean interactive, AppContext context, Locale locale)
	{
		super(i18nkey, locale);
		this.context = context;
		this.interactive = interactive;
		this.description = description;
		this.extension = extension;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The frame may be null, so every cursor change below is guarded, and each early return
		// resets the wait cursor first.
		Frame owner = context.getFrame ();
		if (owner != null)
			owner.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
		// Settings start from stored preferences, then the painter and aspect ratio follow the
		// current view.
		PrintSettings settings = new PrintSettings (context.getPreferences ());
		settings.setTemporaryPainter (context.getHitTester ());
		settings.setAspectRatio (context.getViewAspectRatio ());
		OutputTargetDialog otd = new OutputTargetDialog (owner, settings, description, interactive, context.getPreferences (), extension);
		otd.setVisible (true);
		// A null result from the dialog skips the whole export; only the cursor reset at the end
		// runs.
		if (otd.getSettings () != null)
		{
			// Jetzt Target ermitteln...
			settings = otd.getSettings ();
			settings.savePreferences (context.getPreferences ());
			OutputStream os = null;
			if (settings.isFileOrCommand ())
			{
				try
				{
					// Process.getOutputStream feeds the started command's standard input, so the
					// exporter's bytes go to that process; any failure to start it ends the action
					// after an error message.
					os = Runtime.getRuntime ().exec (settings.getCommand ()).getOutputStream ();
				}
				catch (Exception isE)
				{
					// Genau wie beim Dateinamen
					JOptionPane.showMessageDialog (owner, I18n.format ("err!noExec", settings.getCommand (), getLocale ()));
					if (owner != null)
						owner.setCursor (Cursor.getDefaultCursor ());
					return;
				}
			}
			else
			{
				// Jetzt muss die Datei geöffnet werden.
				// Wenn die Datei existiert wird nachgefragt...
				File targetFile = new File (settings.getFile ());
				// An existing file is replaced only on an explicit Yes; No or closing the dialog
				// ends the action without touching the file.
				if (targetFile.exists ()
						&& JOptionPane.showConfirmDialog (owner,
								I18n.format ("msgAskFileOverwrite", settings.getFile ()),
								I18n.getLocalizedString ("diaOverwrite", (Locale) null),
								JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				{
					// Dann kein weiteres Vorgehen
					if (owner != null)
						owner.setCursor (Cursor.getDefaultCursor ());
					return;
				}
				try
				{
					os = new FileOutputStream (targetFile);
				}
				catch (IOException fnfE)
				{
					JOptionPane.showMessageDialog (owner,
							I18n.format ("err!openFile", settings.getFile (), getLocale ()));
					if (owner != null)
						owner.setCursor (Cursor.getDefaultCursor ());
					return;
				}
			}

			// Dann erzeugen wir den Exporter
			AbstractDrawer drawer = createExporter(os, settings);

			// Anschließend generieren wir einen BackgroundTask...
			BackgroundTask bt = new ExportTask(this, settings, drawer);
			// The handler gets the drawer, the stream and the frame, since this method hands the
			// stream over and does not close it itself.
			bt.addListener(new ExportCompletionHandler(this, drawer, os, owner));
			Thread backgroundThread = new Thread(bt);
			// Minimum priority keeps the drawing thread behind the event thread; the wait cursor
			// is reset right after start, not when drawing ends.
			backgroundThread.setPriority(Thread.MIN_PRIORITY);
			backgroundThread.start();
		}
		if (owner != null)
			owner.setCursor (Cursor.getDefaultCursor ());
	}

	protected abstract AbstractDrawer createExporter(final OutputStream os, final PrintSettings settings);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void finalize()
	{
		// Detaches this action from I18n's listeners when it is collected.
		I18n.removeListener(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
