package de.torrino.ac.view.swing;

import de.torrino.ac.database.Node;
import de.torrino.ac.database.NodeCollector;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * PickSelectionListener
 * <br> Reacts on row selection in the pick result table.
 */
class PickSelectionListener implements ListSelectionListener
{
	PickSelectionListener( PickTablePanel p,  JTable t, boolean b) {
		outer = p;
		table = t;
		clearOnNull = b;
	}

	/**
	 * Sent when the selected row of the table has changed.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		int row = table.getSelectedRow();
	    // -1 means no row is selected, for example after the selection was cleared; nothing
	    // happens then.
	    if (row < 0) return;

	    PickResultTableModel model = (PickResultTableModel)table.getModel();
	    Node n = model.getRow(row);
		// Rows with a collector open as detail labelled "name: value". Other rows clear the panel
		// only when clearOnNull is set.
		NodeCollector x = n.getCollector();

	    if (x != null)
		outer.setDetail(   n.getName() + ": "+ n.getValue(), model.getDocument(), x);
	    else
		{
			if (clearOnNull)
			outer.clear();
		}
	}

	private final JTable table;
	private final boolean clearOnNull;
	final PickTablePanel outer;
}
