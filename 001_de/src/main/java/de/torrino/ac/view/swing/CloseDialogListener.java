package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * CloseDialogListener
 * <br> Listener class for 'Ok' button in a detail dialog
 */
class CloseDialogListener implements ActionListener
{
	CloseDialogListener(TableCellDetailListener p, JDialog dia) {
		outer = p;
		dialog = dia;
	}

	@Override
	public void actionPerformed (ActionEvent e)
	{
		// Disposing closes the dialog and ends the modal setVisible call that opened it.
		dialog.dispose();
	}

	final TableCellDetailListener outer;
	final JDialog dialog;
}
