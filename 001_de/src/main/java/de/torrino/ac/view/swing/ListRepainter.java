package de.torrino.ac.view.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

class ListRepainter implements PropertyChangeListener {

  ListRepainter(CategoryTabs owner, JList list) {
    super();
    this.owner = owner;
    this.list = list;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // On any property change, whatever the property name, the list measures the item's cell again
    // (a new icon may have another size) and repaints it, on the event thread: icons come from tasks.
    SwingUtilities.invokeLater(() -> {
      DefaultListModel listModel = (DefaultListModel) list.getModel();
      int index = listModel.indexOf(evt.getSource());
      if (index >= 0) {
        listModel.set(index, evt.getSource());
      }
    });
  }

  final CategoryTabs owner;
  final JList list;
}
