package de.torrino.ac.view.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JList;

class ListRepainter implements PropertyChangeListener {

  ListRepainter(CategoryTabs owner, JList list) {
    super();
    this.owner = owner;
    this.list = list;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Repaints the whole list on any property change, whatever the property name.
    list.repaint();
  }

  final CategoryTabs owner;
  final JList list;
}
