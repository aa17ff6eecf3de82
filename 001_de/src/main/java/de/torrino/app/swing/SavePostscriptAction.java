/*
 * Export action writing PostScript: the base flow runs with the interactive flag set and the psout
 * extension, and createExporter wraps the target stream in a PostscriptDrawer.
 */
package de.torrino.app.swing;

import java.io.OutputStream;
import java.util.Locale;

import de.torrino.ac.swing.dialogs.PrintSettings;
import unnamed.AbstractDrawer;
import unnamed.PostscriptDrawer;

/**
 * <p>Erzeugt ein Postscript-File.
 */
public class SavePostscriptAction
extends AbstractExportAction
{
	public SavePostscriptAction(final AppContext context, final Locale locale)
	{
		super ("actionSavePostscript", "Save as Postscript", "psout", true, context, locale);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected AbstractDrawer createExporter(OutputStream os, PrintSettings settings)
	{
		// Unlike the PDF exporter this drawer takes no line width; paper format, rotation, aspect
		// ratio and alignment come from the dialog's settings.
		return new PostscriptDrawer ("DXF-Postscript-Output", os,
				settings.getPaperFormat (),
				settings.isRotation (),
				settings.getAspectRatio (),
				settings.getHorizontalAlignment (),
				settings.getVerticalAlignment ());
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
