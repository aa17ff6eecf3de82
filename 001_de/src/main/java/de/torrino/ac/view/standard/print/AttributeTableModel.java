package de.torrino.ac.view.standard.print;

import java.util.Arrays;

import javax.print.attribute.Attribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.table.AbstractTableModel;

/**
 * Read-only two-column table with one attribute per row: the category name, then the value text.
 */
class AttributeTableModel extends AbstractTableModel {

  private final Attribute[] attributes;

  /**
   * Constructor. Copies the attributes of the attribute set into
   * an array sorted by attribute class name.
   *
   * @param set the attribute set.
   */
  public AttributeTableModel(PrintRequestAttributeSet set) {
    // A null set gives an empty table rather than an exception.
    if (set != null) {
      attributes = set.toArray();
      Arrays.sort(attributes, PrintAttributesDialog.attributeOrder);
    } else {
      attributes = new Attribute[0];
    }
  }

  /**
   * Returns the number of attributes present.
   *
   * @return the number of rows.
   */
  @Override
  public int getRowCount() {
    return attributes.length;
  }

  /**
   * Returns 2.
   *
   * @return 2 constant.
   */
  @Override
  public int getColumnCount() {
    return 2;
  }

  /**
   * Returns:
   * <ul>
   *   <li>If <tt>columnIndex == 0</tt> the property name (= <tt>category</tt>).</li>
   *   <li>Otherwise the property value.</li>
   * </ul>
   *
   * @param rowIndex    the row index
   * @param columnIndex 0 or 1
   * @return the value.
   */
  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    // Rows follow the order sorted at construction. Column 0 shows the category class name, which
    // can differ from the attribute class used for sorting.
    Attribute attribute = attributes[rowIndex];
    return columnIndex == 0 ? attribute.getCategory().getCanonicalName() : attribute.toString();
  }

  /**
   * Returns column names.
   *
   * @param column the column index.
   * @return either "Attribute" or "Value".
   */
  @Override
  public String getColumnName(int column) {
    return column == 0 ? "Attribute" : "Value";
  }


}
