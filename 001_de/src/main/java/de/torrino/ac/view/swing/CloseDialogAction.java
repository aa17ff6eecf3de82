/*
 * Button listener that closes the detail dialog it was built with by disposing it whenever the
 * button fires.
 */
package de.torrino.ac.view.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

class CloseDialogAction implements ActionListener
{
	CloseDialogAction(TableCellDetailListener p, JDialog dia) {
		outer = p;
		dialog = dia;
	}

	@Override
	public void actionPerformed (ActionEvent e)
	{
		dialog.dispose();
	}

	final TableCellDetailListener outer;
	final JDialog dialog;
}
