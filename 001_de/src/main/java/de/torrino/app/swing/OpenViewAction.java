/*
 * A Swing action that loads saved view settings into the view currently shown in the owner window.
 * It opens a file chooser at MainWindow.viewSaveDir with a ".view" filter, then streams the chosen
 * file into the view's controller, and any IOException is passed to the owner's error handler.
 */
package de.torrino.app.swing;

import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import de.torrino.ac.view.swing.spatial.SpatialView;
import de.torrino.gimmicks.swing.SingleExtensionFileFilter;
import de.torrino.gimmicks.swing.PersistentFileChooser;

/**
 * Action which reads the current view's settings from a file.
 */
class OpenViewAction extends AbstractAction {

	final MainWindow owner;

	OpenViewAction(MainWindow owner, String s) {
		super(s);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
        SpatialView view = this.owner.viewPanel.getSpatialDisplay();
		// When the panel has no spatial view there is nothing to load into, so no dialog is shown
		// at all.
		if (view == null) {
			return;
		}

		PersistentFileChooser fc = new PersistentFileChooser(MainWindow.viewSaveDir);
		fc.addChoosableFileFilter(new SingleExtensionFileFilter(".view", "View Files"));
		fc.setDialogTitle("Select file for view");

		int result = fc.showOpenDialog(this.owner);

		// Cancelling the dialog or closing it without a choice gives a result other than
		// APPROVE_OPTION, and then nothing is read.
		if (result == JFileChooser.APPROVE_OPTION) {
			// The try-with-resources closes the stream even when loadFrom throws.
			try (InputStream in = new FileInputStream(fc.getSelectedFile())) {
				view.getController().loadFrom(in);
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
