/*
 * Mouse listener for the pick result table that opens a modal detail dialog for value cells that
 * are too large to read in the table. A click is mapped to a column by its x position and to a row
 * by dividing y by the row height. Only column 2 counts. Long or multi-line strings get a
 * monospaced scrolling text area, and images with a positive size get an ImagePanel in a scroll
 * pane. Both dialogs have an OK button that disposes the dialog.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.Node;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import unnamed.LocalizedButton;

/**
 * TableCellDetailListener
 * <br> Shows long texts and images of the value column in a detail dialog.
 */
class TableCellDetailListener extends MouseAdapter
  {
	  TableCellDetailListener( PickTablePanel p) {
          outer = p;
      }

    /**
     * Called when a cell is clicked. Long or multi-line strings and images in the value column are shown in a dialog.
     *
     */
    @Override public void mouseClicked(MouseEvent e)
    {
		JTable t = (JTable) e.getComponent();
		
		int c = t.getColumnModel().getColumnIndexAtX(e.getX());
		// This assumes every row has the same height: with height 16, y=40 gives row 2.
		int r = e.getY() / t.getRowHeight();
		if (r >= t.getRowCount() || r < 0 )
            return;

		if (c != 2) return;

	    PickResultTableModel model = (PickResultTableModel)t.getModel();
	    Object o = model.getValueAt(r, c);
        if (o instanceof String)
		{
        String s = o.toString();
        // A 30-character single-line string stays in the table; a string of any length with a
        // newline, or one of 51 or more characters, opens the dialog.
        if  (   s.length() > 50  ||    s.indexOf('\n') >= 0 ) {
			Node n = model.getRow(r);
			JDialog diag = PickTablePanel.findOwnerDialog( t);
            diag.setTitle(   n.getName());
            // Because the dialog is modal, setVisible below blocks until the dialog is closed by
            // OK or by the window close, and either one disposes it.
            diag.setModal(true);
            diag.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			diag.getContentPane().setLayout(new BorderLayout());
        // 40 rows by 100 columns sets the preferred size that pack uses.
        JTextArea ta = new JTextArea(   s, 40, 100);
			Font f = ta.getFont();
	        ta.setFont( new Font("Monospaced", Font.PLAIN, f.getSize()));
			JScrollPane lt = new JScrollPane(ta);
			diag.add(lt, "Center");
        Box b = Box.createHorizontalBox();
        b.add ((Box.createHorizontalGlue()));
			AbstractButton ob;
	        b.add(   ob =new LocalizedButton("btOkay"));
			ob.addActionListener ( new CloseDialogListener(this, diag));
            b.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
			diag.add(b, "South");
			diag.pack();
			diag.setLocationRelativeTo(t);
			diag.setVisible(true);
			} // if long text
		} // string
		else if (o instanceof BufferedImage) 
		{
			BufferedImage i = (BufferedImage)o;
            // The dialog opens if either dimension is positive.
            if  ( i.getWidth() > 0|| i.getHeight() > 0 ) {
			Node n = model.getRow(r);
			JDialog diag = PickTablePanel.findOwnerDialog( t);
            diag.setTitle(   n.getName());
            diag.setModal(true);
            diag.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			diag.getContentPane().setLayout(new BorderLayout());
			JComponent label = new ImagePanel(i);
			JScrollPane lt = new JScrollPane(label);
			diag.add(lt, "Center");

        Box b = Box.createHorizontalBox();
        b.add ((Box.createHorizontalGlue()));
			AbstractButton ob;
	        b.add(   ob =new LocalizedButton("btOkay"));
			ob.addActionListener ( new CloseDialogAction(this, diag));
            b.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
			diag.add(b, "South");
			diag.pack();
			diag.setLocationRelativeTo(t);
			diag.setVisible(true);
			} // if image not empty
		} // image

			
	}

	final PickTablePanel outer;

}
