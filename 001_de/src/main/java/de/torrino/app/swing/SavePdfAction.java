/*
 * Export action writing the view as PDF: it runs the base export flow as non-interactive with the
 * pdf extension and builds a PdfExporter from the chosen settings.
 */
package de.torrino.app.swing;

import java.io.OutputStream;
import java.util.Locale;

import de.torrino.ac.swing.dialogs.PrintSettings;
import unnamed.AbstractDrawer;
import unnamed.PdfExporter;

public class SavePdfAction
	extends AbstractExportAction
{

	public SavePdfAction(final AppContext context, final Locale locale)
	{
		super ("actionSavePDF", "Save as PDF", "pdf", false, context, locale);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected AbstractDrawer createExporter(OutputStream os, PrintSettings settings)
	{
		// Paper format, rotation, aspect ratio, alignment and line width all come from the
		// settings returned by the output dialog.
		return new PdfExporter ("DXF-PDF-Output", os,
				settings.getPaperFormat (),
				settings.isRotation (),
				settings.getAspectRatio (),
				settings.getHorizontalAlignment (),
				settings.getVerticalAlignment (),
				settings.getLineWidth (),
				true,
				true);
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
