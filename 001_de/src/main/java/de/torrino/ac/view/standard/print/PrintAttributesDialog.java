/*
 * Shows the attributes of a print request in a modeless 800x600 window holding a two-column table
 * in a scroll pane. setAttributes swaps in a fresh table model, so one window can show a new set
 * later; a null set gives an empty table.
 */
package de.torrino.ac.view.standard.print;

import java.awt.Dialog;
import java.awt.Window;
import java.util.Comparator;

import javax.print.attribute.Attribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;


/**
 * Debug dialog class to view the attributes of the print request.
 */
public class PrintAttributesDialog extends JDialog {

  static final Comparator<Attribute> attributeOrder = new AttributeClassComparator();

  private final JTable table = new JTable();

  public PrintAttributesDialog(Window owner, PrintRequestAttributeSet set) {
    super(owner, "Print Request Attributes Debug", Dialog.ModalityType.MODELESS);
    // The window's close button does nothing, so the dialog can only be hidden by code that holds
    // it.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    getContentPane().add(new JScrollPane(table));
    setSize(800, 600);
    setAttributes(set);
  }

  public void setAttributes(PrintRequestAttributeSet set) {
    table.setModel(new AttributeTableModel(set));
  }
}
