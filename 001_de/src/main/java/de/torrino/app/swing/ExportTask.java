/*
 * Background task that renders the drawing into an export drawer built by an export action; its
 * state is fixed at construction and read once in doWork.
 */
package de.torrino.app.swing;

import de.torrino.ac.swing.dialogs.PrintSettings;
import unnamed.BackgroundTask;
import unnamed.ClippedRenderer;
import unnamed.AbstractDrawer;
import unnamed.ShapeSink;
import unnamed.TypeCasts;

/**
 * Background task drawing the export.
 */
class ExportTask
	extends BackgroundTask
{
	/**
	 * doWork draws the temporary painter set on these settings, clipped to the exporter's full
	 * width and height, in monochrome when the settings ask for it.
	 */
	final PrintSettings settings;
	final AbstractDrawer exporter;
	/**
	 * Gives doWork the action's context, whose progress listener is passed to the drawing.
	 */
	final AbstractExportAction action;
	
	ExportTask(AbstractExportAction action, PrintSettings settings, AbstractDrawer exporter)
	{
		super ();
		this.action = action;
		this.settings = settings;
		this.exporter = exporter;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doWork()
	{
		// Hier machen wir nix anderes als Zeichnen
		settings.getTemporaryPainter().test(new ClippedRenderer (exporter, 0.0, 0.0,
				exporter.getWidth(), exporter.getHeight(),
				TypeCasts.castOrNull (ShapeSink.class, exporter)),
				exporter.getWidth(),
				exporter.getHeight(),
				settings.isMonochrome(), 0, action.context.getProgressListener());
	}
}
