/*
 * Writes the view settings of the owner window's current spatial view to a file the user picks in
 * a chooser opened at MainWindow.viewSaveDir. An IOException from opening or writing the file goes
 * to the owner's error handler.
 */
package de.torrino.app.swing;

import java.awt.event.ActionEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import de.torrino.ac.view.swing.spatial.SpatialView;
import de.torrino.gimmicks.swing.PersistentFileChooser;

/**
 * Action which writes the current view's settings to a file.
 */
class SaveViewAction extends AbstractAction {

	final MainWindow owner;

	SaveViewAction(MainWindow owner, String s) {
		super(s);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		SpatialView view = owner.viewPanel.getSpatialDisplay();
		// With no spatial view there is nothing to save, so no dialog is shown.
		if (view == null) {
			return;
		}

		PersistentFileChooser fc = new PersistentFileChooser(MainWindow.viewSaveDir);
		fc.setDialogTitle("Select save file for view");

		// Unlike the open action, this chooser adds no ".view" filter, so any file name is
		// accepted exactly as typed.
		int result = fc.showSaveDialog(this.owner);

		if (result == JFileChooser.APPROVE_OPTION) {
			// The try-with-resources closes the file even when saveTo throws.
			try (OutputStream out = new FileOutputStream(fc.getSelectedFile())) {
				view.getController().saveTo(out);
			} catch (IOException e) {
				this.owner.handleError(e);
			}
		}
	}

	@Override
    protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
