/*
 * Wraps a source for display in the category tabs, exposing its name and an icon, and reports icon
 * changes to property listeners. Reading the icon compares its width with the current cell width.
 * When they differ and the parent is shown, the item asks the loader for a new icon.
 */
package de.torrino.ac.view.swing;

import java.awt.Component;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;

import unnamed.ClearEvent;

class CategoryItem {

  CategoryItem(final CategoryTabs owner, final ClearEvent source) {
    this.owner = owner;
    this.changeSupport = new PropertyChangeSupport(this);
    this.source = source;
  }

  final PropertyChangeSupport  changeSupport;

  public String getName() {
    return source.getName();
  }

  private void revalidateIfResized() {
    final int w = icon != null
        ? icon.getIconWidth()
            : 0;
    // A null icon counts as width 0, so it triggers a request unless the cell width is also 0.
    if (w != owner.computeCellWidth()) {
      final Component parent = owner.getParent();
      if (parent != null && parent.isVisible()) {
        owner.changeListener.requestIcon(this);
      }
    }
  }

  void setIcon(final Icon icon) {
    final Icon oldIcon = this.icon;
    this.icon = icon;
    // Listeners hear of the change under the name "Wrapper.Icon"; nothing is fired when the old
    // and new icons are equal.
    changeSupport.firePropertyChange("Wrapper.Icon", oldIcon, icon);
  }

  public Icon getIcon() {
    revalidateIfResized();
    return icon;
  }

  public ClearEvent getSource() {
    return source;
  }

  final CategoryTabs owner;
  private final ClearEvent source;

  private Icon icon;
}
