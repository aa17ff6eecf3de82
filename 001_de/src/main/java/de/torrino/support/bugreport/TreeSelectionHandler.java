/*
 * Replaces the detail panel's content whenever the tree selection changes. It shows the component
 * that the selected DetailProvider supplies, or nothing.
 */
package de.torrino.support.bugreport;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class TreeSelectionHandler implements TreeSelectionListener {
	TreeSelectionHandler(BugReportPanel display)
	{
        super();
		this.display = display;
	}

    @Override
    public void valueChanged( TreeSelectionEvent e )
    {
        // This cast requires every node in the tree to implement DetailProvider.
        DetailProvider dp = (DetailProvider)(e.getPath().getLastPathComponent());
        final JComponent detailComponent = dp == null ? null : dp.detailComponent();

        display.detailPanel.removeAll();
        if (detailComponent != null) {
            display.detailPanel.add(detailComponent, BorderLayout.CENTER);
        }
        // The panel's children change after it is shown, so it must be laid out again and
        // repainted for the new view to appear.
        display.detailPanel.invalidate();
        display.detailPanel.validate();
        display.detailPanel.repaint();
    }
    final BugReportPanel display;
}
