package de.torrino.ac.view.swing;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import de.torrino.i18n.I18n;

import unnamed.ColorCache;
import unnamed.ConfigInt;
import unnamed.DocumentNode;
import unnamed.LayoutFlag;
import unnamed.ObservableSetting;
import unnamed.Settings;
import unnamed.TreeNode2;

/**
 * A panel to handle results from file-pick dialogs
 */
public class PickResultsPanel extends JPanel {
  static {
    // register resources before the settings are created
    I18n.addResourceBundle("de.torrino.ac.view.swing.SwingStandardResourceBundle");
  }

  /**
   * Divider position persisted under this key; -1 means nothing stored, and any value of zero or
   * less makes loadState split the pane in half.
   */
  private static final ObservableSetting splitPosSetting = new ConfigInt("DIA_PICK_SPLITPOS", -1);
  /**
   * Read once at class load; when set, the preview gets the selected handle as an extra entry
   * ahead of the regular ones.
   */
  static final boolean debugMode = Settings.getBoolean("debug", false);

  private final Collection<PickListener> listeners = new LinkedList<PickListener>();

  final JTree tree;
  private final ActionToolBar toolbar;
  private final Action clearAction;
  private final JSplitPane splitPane;
  final PickTablePanel previewPanel;

  public PickResultsPanel(DocumentNode[] results) {
    setLayout(new BorderLayout());

    // result tree
    tree = new ResultTree(this);
    final JPanel leftPane = new JPanel(new BorderLayout());
    leftPane.add(new JScrollPane(tree), BorderLayout.CENTER);

    this.clearAction = new ClearSelectionAction(this, "clearSelectionAction");
    clearAction.setEnabled(false);

    toolbar = new ActionToolBar();
    toolbar.add(clearAction);
    leftPane.add(toolbar, BorderLayout.SOUTH);

    previewPanel = new PickTablePanel();

    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, leftPane, previewPanel);
    add(splitPane, BorderLayout.CENTER);

    // add selection handler for tree
    tree.addTreeSelectionListener(new PickTreeSelectionListener(this));

    // Runs last because setResults uses the tree, clearAction and previewPanel, which all exist by
    // now.
    setResults(results);
  }

  public void loadState(Preferences s) {
    final int divider = splitPosSetting.getValue();
    if (divider > 0) {
      splitPane.setDividerLocation(divider);
    } else {
      // take half the space
      splitPane.setDividerLocation(0.5);
    }
    splitPosSetting.load(s);
    previewPanel.loadColumnWidths(s);
  }

  public void saveState(Preferences s) {
    // Stores the divider's pixel position so a later loadState can restore it.
    splitPosSetting.setIntValue(splitPane.getDividerLocation());
    splitPosSetting.save(s);
    previewPanel.saveColumnWidths(s);
  }

  public void setResults(DocumentNode[] results) {
    if ((results != null) && (results.length > 0)) {
      clearAction.setEnabled(true);
      // The hidden root only groups the file nodes; a hidden root is how other code tells real
      // results from the placeholder.
      tree.setRootVisible(false);
      final DefaultMutableTreeNode root = new DefaultMutableTreeNode();

      for (DocumentNode node : results) {
        addResultNode(root, node);
      }

      tree.setModel(new DefaultTreeModel(root));

      previewPanel.clear();
      // With the root hidden, row 0 is the first file node; selectLeaf goes down from there.
      selectLeaf(tree.getPathForRow(0));

      tree.setShowsRootHandles(true);
      tree.invalidate();
    } else {
      clearAction.setEnabled(false);
      // The placeholder root holds a message string rather than a TreeItem, so code that casts
      // user objects checks isRootVisible first.
      tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode(I18n.getString("msgNoPickResults"))));
      tree.setRootVisible(true);
      previewPanel.clear();
    }
  }

  /**
   * Selects the leaf node starting at the root of the given path.
   *
   * @param path The path to start looking for the leaf node
   */
  private void selectLeaf(TreePath path) {
    if (path != null) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
      // Selects a node only when the path is unambiguous. For example, file -> one group -> one
      // leaf selects that leaf. At the first node with two or more children it expands and stops.
      switch (node.getChildCount()) {
        case 0:
          // end found
          tree.setSelectionPath(path);
          break;
        case 1:
          tree.expandPath(path);
          // only one child => add and search further
          selectLeaf(path.pathByAddingChild(node.getFirstChild()));
          break;
        default:
          // just expand
          tree.expandPath(path);
          break;
      }
    }
  }

  /**
   * Each result always gets a file node, even if no level below it carries an entity.
   */
  private static boolean addResultNode(DefaultMutableTreeNode root, DocumentNode node) {
    DefaultMutableTreeNode file = new DefaultMutableTreeNode(new FileItem(node));
    root.add(file);
    return addChildNodes(file, node);
  }

  private static boolean addChildNodes(DefaultMutableTreeNode parent, TreeNode2 node) {
    boolean foundLevel = false;
    // Children without a handle or an entity get no node of their own; their descendants are
    // attached directly to the current parent.
    for (TreeNode2 child : node.getChildren()) {
      final LayoutFlag m = child.getHandle();
      if (m == null || m.getEntity() == null) {
        foundLevel = addChildNodes(parent, child);
      } else {
        foundLevel = true;
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(new GroupItem(child));
        parent.add(newNode);
        addChildNodes(newNode, child);
      }
    }
    return foundLevel;
  }

  /**
   * @param pl The listener to add
   */
  public void addListener(PickListener pl) {
    listeners.add(pl);
  }

  /**
   * Called by {@link PickTreeSelectionListener} to notify all listeners
   * @param item The selected item (may be <code>null</code>)
   */
  protected void notifySelected(TreeNode2 item) {
    // Listeners are called in registration order on the calling thread; a listener added twice is
    // called twice.
    for (PickListener l : listeners) {
      l.onItemSelected(item);
    }
  }

  /**
   * Selects the result whose database entry is the given object, if the results hold it.
   *
   * @param selected The entry to select
   */
  public void setSelectedObject(Object selected) {
    // A visible root is the placeholder without results.
    if ((selected == null) || tree.isRootVisible()) {
      return;
    }
    final Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
    while (nodes.hasMoreElements()) {
      final DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
      final Object item = node.getUserObject();
      if ((item instanceof TreeItem) && (((TreeItem) item).getEntry() == selected)) {
        final TreePath path = new TreePath(node.getPath());
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
        return;
      }
    }
  }

  /**
   * Returns the currently selected item
   * @return The selected item (may be <code>null</code>)
   */
  public TreeNode2 getSelectedItem() {
    TreePath path = tree.getSelectionPath();
    if ((path != null) && (!tree.isRootVisible())) {
      final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
      // With the root hidden, every node was built from a FileItem or a GroupItem, so the user
      // object is a TreeItem.
      return ((TreeItem) node.getUserObject()).getItem();
    } else {
      return null;
    }
  }

  /**
   * Returns the toolbar.
   * Can be used to add buttons
   *
   * @return The toolbar
   */
  public ActionToolBar getToolbar() {
    return toolbar;
  }

  /**
   * Sets the provider for colors
   *
   * @param colorScheme The provider
   */
  public void setPreviewSource(ColorCache colorScheme) {
    previewPanel.setColorScheme(colorScheme);
  }

  /**
   * Returns the preview panel being used
   *
   * @return The preview panel
   */
  public PickTablePanel getPreviewPanel() {
    return previewPanel;
  }
}
