/*
 * Renders the CategoryTabs list rows: the superclass sets the selection colours and focus, then
 * the CategoryItem's name and icon replace the text and icon.
 */
package de.torrino.ac.view.swing;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class CategoryCellRenderer extends DefaultListCellRenderer {
  final CategoryTabs tabs;
  CategoryCellRenderer(CategoryTabs tabs) {
    this.tabs = tabs;
  }

  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    DefaultListCellRenderer cr = (DefaultListCellRenderer) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    // fillCategory adds only CategoryItem elements, so this cast holds.
    CategoryItem ci = (CategoryItem) value;
    cr.setIcon(ci.getIcon());
    cr.setText(ci.getName());
    return cr;
  }
}
