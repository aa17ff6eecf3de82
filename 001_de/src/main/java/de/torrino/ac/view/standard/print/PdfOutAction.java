/*
 * Lets the user export the preview as a PDF. The user picks a file through a chooser restricted to
 * the .pdf filter, and an existing file is overwritten only after a Yes answer. The dialog is then
 * closed and previewCanvas writes the PDF with the given title. Write failures go to the error
 * callback.
 */
package de.torrino.ac.view.standard.print;

import de.torrino.gimmicks.swing.SingleExtensionFileFilter;
import de.torrino.gimmicks.swing.I18nAction;
import de.torrino.i18n.I18n;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import unnamed.ErrorCallback;

class PdfOutAction extends I18nAction
{
	final String title;
	final ErrorCallback errorHandler;
	final PrintPreview owner;

	PdfOutAction(PrintPreview owner, String key, String title, ErrorCallback errorHandler)
	{
		super(key);
		this.owner = owner;
		this.title = title;
		this.errorHandler = errorHandler;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		JFileChooser fileChooser = new JFileChooser();
		final SingleExtensionFileFilter ff = new SingleExtensionFileFilter(
				".pdf", I18n.getString("de.torrino.ac.view.standard.print.PrintPreviewDialog#pdfout.filechooser.desc"));
		fileChooser.setFileFilter(ff);
		if (fileChooser.showSaveDialog(owner) == JFileChooser.APPROVE_OPTION)
		{
			// The filter's version of the chosen file is used from here on, so the existence check
			// and the write both use that file.
			File f = ff.getFileWithExtension(fileChooser.getSelectedFile());
			if (f.exists())
			{
				int i = JOptionPane.showConfirmDialog(owner,
						I18n.format("de.torrino.ac.view.standard.print.PrintPreviewDialog#pdf.file.overwrite?", f),
						I18n.getString("de.torrino.ac.view.standard.print.PrintPreviewDialog#title.pdf.file.overwrite"),
						JOptionPane.YES_NO_OPTION);
				// Any answer other than Yes, including closing the confirm dialog, aborts and
				// leaves the preview open.
				if (i != JOptionPane.YES_OPTION) return;
			}
			// Setting closed before dispose makes PrintPreview.dispose skip commitSettings on this
			// path.
			owner.closed = true;
			owner.dispose();
			// The dialog is already disposed at this point. The stream is closed by
			// try-with-resources, and an IOException from opening or exporting is passed on, not
			// thrown.
			try (FileOutputStream os = new FileOutputStream(f))
			{
				owner.previewCanvas.exportTo(os, title);
			}
			catch (IOException ex)
			{
				errorHandler.handleError (ex);
			}
		}
	}

    public I18nAction copy() throws CloneNotSupportedException
	{
		return (I18nAction) super.clone();
	}

    @Override
    public Object clone() throws CloneNotSupportedException
	{
		return copy();
	}
}
