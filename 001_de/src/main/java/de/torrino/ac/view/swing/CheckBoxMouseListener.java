package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.TriStateCheckBox;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.tree.TreePath;

/**
 * CheckBoxMouseListener
 * <br> MouseListener class. The mouse listener for check box events
 */
 class CheckBoxMouseListener extends MouseAdapter
  {
	CheckBoxMouseListener(LayerListController p) {owner = p;}

    /**
     * Check if a click occured inside a check box
     */
    @Override
    public void mousePressed(MouseEvent e)
    {
		// Try to get the tree path from the mouse coordinates
	    TreePath tp = owner.getPathForLocation(e.getX(), e.getY());
        // No path means the press was outside every row.
        if (tp == null) return;
		Rectangle r = owner.getPathBounds(tp);
        if (r == null) return;

		// Create the mouse coordinates relative to this node
	    JComponent row = ((LayerItem) tp.getLastPathComponent()).getRow();

		// Child bounds are relative to the row, so the press is moved into row space. A press at
		// (120,45) on a row at (20,40) becomes (100,5).
		Point p = new Point(e.getX() - r.x, e.getY() - r.y);

		// Try to find the according component
	    Component target = null;
		Component[] componentList = row.getComponents();
        for (final Component component : componentList) {
            // The first child whose bounds contain the point wins.
            if (component.getBounds().contains(p)) {
			target = component;
			break;
			}
        }

		// Check if this is a TriStateCheckBox
	    if (target instanceof TriStateCheckBox) {
          // An indeterminate box always becomes checked; otherwise the box flips its state.
          TriStateCheckBox cb = (TriStateCheckBox) target;
          // Process the selection
          if (cb.isIndeterminate())
		  cb.setSelected(true);
          else
		  cb.setSelected(!cb.isSelected());
		// Finally repaint
	    owner.repaint();
		}
	}

	final LayerListController owner;
}
