package de.torrino.ac.view.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

import unnamed.ClearEvent;
import unnamed.ClearListener;
import unnamed.ItemManager;
import unnamed.ViewFactory;
import unnamed.ViewKind;
import unnamed.Settings;
import unnamed.TaskScheduler;

/**
 * <code>JTabbedPane</code> with different categories of clear events
 */
public class CategoryTabs extends JTabbedPane implements PropertyChangeListener, ClearListener {
  /**
   * The wait icon width is the lower bound of the computed cell width.
   */
  static final ImageIcon waitIcon = new ImageIcon(Settings.getResource("/de/torrino/gimmicks/resources/wait.png"));

  // Our data source
  ItemManager model;

  // Our data representation
  private final List<JList> lists = new ArrayList<JList>(5);

  /**
   * Maps each view kind to the index of its tab and list; both lists grow together in addCategory.
   */
  private final Map<ViewKind, Integer> tabIndexes = new HashMap<ViewKind, Integer>();

  /**
   * object for task scheduling
   */
  final TaskScheduler controller;

  /**
   * owner of the tasks to schedule
   */
  final Object owner;

  /**
   * source of property change notifications
   */
  final ViewFactory listeners;

  /**
   * Listener to react to changes in the current set of clear events
   */
  final CategoryIconLoader changeListener = new CategoryIconLoader(this);

  // basic list cell renderer
  private final ListCellRenderer cellRenderer = new CategoryCellRenderer(this);

  /**
   * Create a CategoryTabs component.
   *
   * @param controller the task scheduler
   * @param owner      the owner of the tasks scheduled via <tt>controller</tt>, if <code>null</code> this component is used
   * @param listeners  the source of property change notifications
   * @param source     The source of category list changes
   */
  public CategoryTabs(TaskScheduler controller, Object owner, ViewFactory listeners, ItemManager source) {
    // Remember the controller
    this.controller = controller;
    // A null owner makes this component the owner of scheduled tasks.
    this.owner = owner != null ? owner : this;
    this.listeners = listeners;

    // Add all Views - prepare
    addCategory("Model", ViewKind.Model);
    // Tabs must be added before setModel, since refresh looks up every kind in tabIndexes.
    addCategory("Layout", ViewKind.Layout);
    addCategory("Paper", ViewKind.Paper);
    addCategory("VPort", ViewKind.VPort);
    addCategory("View", ViewKind.View);
    setModel(source);
    addComponentListener(new ResizeRefreshListener(this));
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // Background colour changes trigger a full refresh only while the component is displayed.
    listeners.addListener("View_BackgroundColor", this, true);
  }

  @Override
  public void removeNotify() {
    super.removeNotify();
    listeners.removeListener("View_BackgroundColor", this, true);
  }

  /**
   * Set the model for this list.
   *
   * @param values a model representing the data
   */
  public void setModel(ItemManager values) {
    // stop listening to the old model
    if (model != null) {
      // Detaching first keeps a replaced model from still notifying this component.
      model.removeListener(this);
    }

    model = values;

    // Refresh display contents
    refresh();

    // A null model leaves all lists empty and the tabs disabled.
    if (model != null) {
      // Add myself as listener
      model.addListener(this);
    }
  }

  /**
   * For example, a width of 300 gives 200, rounded up to 224, unless the wait icon is wider.
   */
  final int computeCellWidth() {
    // cell width: at least 2/3 of the component width, rounded up to 32 pixel steps
    return (((Math.max((getWidth() * 2 / 3), waitIcon.getIconWidth()) + 32 - 1) / 32) * 32);
  }

  private void addCategory(String title, final ViewKind vk) {
    DefaultListModel listModel = new DefaultListModel();
    JList list = new JList(listModel);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // A fresh default selection model replaces the list's own one.
    list.setSelectionModel(new DefaultListSelectionModel());
    list.setCellRenderer(cellRenderer);
    list.addListSelectionListener(new SelectionSyncListener(this, list));

    lists.add(list);
    addTab(title, new JScrollPane(list));
    // The index is correct only because tabs are only appended.
    int index = getTabCount() - 1;
    tabIndexes.put(vk, index);
  }

  /**
   * Refresh the contents of the category list
   */
  private void refresh() {
    if (model == null) {
      // clear all lists
      for (JList list : lists) {
        DefaultListModel listModel = (DefaultListModel) list.getModel();
        listModel.clear();
      }
      // Without a model the whole pane is disabled after clearing.
      setEnabled(false);
    } else {
      setEnabled(true);
      ClearEvent[] clearEvents = model.getItems();
      fillCategory(ViewKind.Model, clearEvents);
      fillCategory(ViewKind.Layout, clearEvents);
      fillCategory(ViewKind.Paper, clearEvents);
      fillCategory(ViewKind.VPort, clearEvents);
      fillCategory(ViewKind.View, clearEvents);
      // Select our clear event
      onItemChanged(model.getSelected());
    }
  }

  /**
   * Refresh the contents of a category list
   *
   * @param viewKind    the category
   * @param clearEvents The clear events to filter in
   */
  private void fillCategory(ViewKind viewKind, ClearEvent[] clearEvents) {
    // Unboxing fails for a kind not registered in addCategory.
    int idx = tabIndexes.get(viewKind);
    JList list = lists.get(idx);
    DefaultListModel listModel = (DefaultListModel) list.getModel();
    listModel.clear();
    for (ClearEvent ce: clearEvents) {
      if (ce.getKind() == viewKind) {
        CategoryItem ci = new CategoryItem(this, ce);
        listModel.addElement(ci);
        // Every new item's preview repaints its list when it changes.
        ci.changeSupport.addPropertyChangeListener(new ListRepainter(this, list));
      }
    }
    // Disable if empty
    setEnabledAt(idx, !listModel.isEmpty());
  }

  /* interface ClearListener */

  /**
   * Select the given clear event (if it is among those in one of the lists).
   *
   * @param selectedValue the clear event to select
   */
  @Override
  public void onItemChanged(ClearEvent selectedValue) {
    // Select the same clear event - if it is contained in a list
    for (int i = 0; i < lists.size(); i++) {
      // Every list's selection is cleared, so an event not found leaves nothing selected.
      JList list = lists.get(i);
      DefaultListModel listModel = (DefaultListModel) list.getModel();
      list.getSelectionModel().clearSelection();
      for (int j = listModel.getSize() - 1; j >= 0; --j) {
        // Items are compared by identity, not equality.
        if (((CategoryItem) listModel.elementAt(j)).getSource() == selectedValue) {
          setSelectedIndex(i);
          list.setSelectedIndex(j);
        }
      }
    }
  }

  /**
   * Any model change rebuilds every list.
   */
  @Override
  public void onChange() {
    // Refresh display contents
    refresh();
  }

  /**
   * {@inheritDoc}
   */
  public void propertyChange(java.beans.PropertyChangeEvent evt) {
    // Refresh display contents
    refresh();
  }
}
