package de.torrino.ac.view.swing;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcColorModel;
import de.torrino.ac.db.Layer;
import de.torrino.ac.db.Layer.Visibility;
import de.torrino.ac.view.LayerVisibilityChangeListener;
import de.torrino.ac.view.LayerVisibilityManager;
import de.torrino.ac.view.LayerVisibilityManager.LayerGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Predicate1;
import de.torrino.generics.function.Procedure1;
import de.torrino.gimmicks.resources.IconConstants;
import de.torrino.gimmicks.swing.ResourcedAction;
import de.torrino.gimmicks.swing.TriStateCheckBox;
import de.torrino.util.Utility;
import de.torrino.util.Worker;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class LayerListSwing extends JTree implements LayerVisibilityChangeListener {
  private static final long serialVersionUID = 1886407420852888188L;

  private static final int STATE_ICON_GAP = Utility.getIntParameter("layer.list.icon.gap", 4);

  private static final String BASE_TAG = "LayerListSwing:";

  static final String TAG_BORDER_TITLE = BASE_TAG + "tiBorder";

  static final String TAG_SELECT_THAWED = BASE_TAG + "acSelectThawed";
  static final String TAG_SELECT_FROZEN = BASE_TAG + "acSelectFrozen";
  static final String TAG_SELECT_OFF = BASE_TAG + "acSelectOff";
  static final String TAG_SELECT_ON = BASE_TAG + "acSelectOn";
  static final String TAG_SELECT_ALL = BASE_TAG + "acSelectAll";

  static final String TAG_REVERT = BASE_TAG + "acRevert";

  static final String TAG_ALL_VISIBLE = BASE_TAG + "acAllVisible";
  static final String TAG_INVERT_FROZEN = BASE_TAG + "acInvertFrozen";
  static final String TAG_ALL_FROZEN = BASE_TAG + "acAllFrozen";
  static final String TAG_ALL_THAWED = BASE_TAG + "acAllThawed";
  static final String TAG_INVERT_ON = BASE_TAG + "acInvertOn";
  static final String TAG_ALL_OFF = BASE_TAG + "acAllOff";
  static final String TAG_ALL_ON = BASE_TAG + "acAllOn";

  /**
   * Accepts every node.
   */
  public static final Predicate1<TreeNode> SELECT_ALL_CHECK = node -> true;
  /**
   * A null (mixed) frozen state counts as neither frozen nor thawed, so mixed groups are matched
   * by neither this check nor SELECT_THAWED_CHECK.
   */
  public static final Predicate1<TreeNode> SELECT_FROZEN_CHECK = node -> {
    Boolean value = ((SelectableNode) node).isFrozen();
    return value != null && value;
  };
  public static final Predicate1<TreeNode> SELECT_THAWED_CHECK = node -> {
    Boolean value = ((SelectableNode) node).isFrozen();
    return value != null && !value;
  };
  /**
   * As with the frozen checks, a null (mixed) ON state is matched by neither the ON check nor the
   * OFF check.
   */
  public static final Predicate1<TreeNode> SELECT_ON_CHECK = node -> {
    Boolean value = ((SelectableNode) node).isSwitchedOn();
    return value != null && value;
  };
  public static final Predicate1<TreeNode> SELECT_OFF_CHECK = node -> {
    Boolean value = ((SelectableNode) node).isSwitchedOn();
    return value != null && !value;
  };

  /**
   * The action that switches all selected layers ON.
   */
  protected final Action allOn = new ResourcedAction(TAG_ALL_ON) {
    private static final long serialVersionUID = -303455924221159771L;
    // Selected group nodes never reach this procedure, because runOnSelectedNodes expands them
    // into their layer leaves, so getLayer normally returns non-null here. The frozen half of the
    // visibility is kept as it is.
    private final Procedure1<SelectableNode> PROC = node -> {
      Layer layer = node.getLayer();
      if (layer != null) {
        layer.setVisibility(
            Layer.Visibility.get(true,
                layer.getVisibility().isFrozen()));
      }
    };

    @Override public void actionPerformed(ActionEvent actionEvent) {
      runOnSelectedNodes(PROC);
    }

  };
  /**
   * The action that switches all selected layers OFF.
   */
  protected final Action allOff = new ResourcedAction(TAG_ALL_OFF) {
    private static final long serialVersionUID = 9223102379173395706L;
    private final Procedure1<SelectableNode> PROC = node -> {
      Layer layer = node.getLayer();
      if (layer != null) {
        layer.setVisibility(
            Layer.Visibility.get(false,
                layer.getVisibility().isFrozen()));
      }
    };

    @Override public void actionPerformed(ActionEvent actionEvent) {
      runOnSelectedNodes(PROC);
    }

  };
  /**
   * The action that inverts the ON state of all selected layers.
   */
  protected final Action toggleOnOff = new ResourcedAction(TAG_INVERT_ON) {
    private static final long serialVersionUID = -8942572490365256307L;
    private final Procedure1<SelectableNode> PROC = node -> {
      Layer layer = node.getLayer();
      if (layer != null) {
        Layer.Visibility visibility = layer.getVisibility();
        layer.setVisibility(
                Layer.Visibility.get(
                        !visibility.isOn(),
                        visibility.isFrozen()));
      }
    };

    @Override public void actionPerformed(ActionEvent actionEvent) {
      runOnSelectedNodes(PROC);
    }

  };
  /**
   * The action that makes all selected layers THAWN.
   */
  protected final Action allThawed = new ResourcedAction(TAG_ALL_THAWED) {
    private static final long serialVersionUID = 381736891394587156L;
    private final Procedure1<SelectableNode> PROC = node -> {
      Layer layer = node.getLayer();
      if (layer != null) {
        layer.setVisibility(
                Layer.Visibility.get(
                        layer.getVisibility().isOn(),
                        false));
      }
    };

    @Override public void actionPerformed(ActionEvent actionEvent) {
      runOnSelectedNodes(PROC);
    }

  };
  /**
   * The action that makes all selected layers FROZEN.
   */
  protected final Action allFrozen = new ResourcedAction(TAG_ALL_FROZEN) {
    private static final long serialVersionUID = 5717637675996004309L;
    private final Procedure1<SelectableNode> PROC = node -> {
      Layer layer = node.getLayer();
      if (layer != null) {
        layer.setVisibility(
                Layer.Visibility.get(
                        layer.getVisibility().isOn(),
                        true));
      }
    };

    @Override public void actionPerformed(ActionEvent actionEvent) {
      runOnSelectedNodes(PROC);
    }

  };
  /**
   * The action that inverts the frozen state of all selected layers.
   */
  protected final Action toggleFrozenThawed = new ResourcedAction(TAG_INVERT_FROZEN) {
    private static final long serialVersionUID = -5829553428181455083L;
    private final Procedure1<SelectableNode> PROC = node -> {
      Layer layer = node.getLayer();
      if (layer != null) {
        Layer.Visibility visibility = layer.getVisibility();
        layer.setVisibility(
                Layer.Visibility.get(
                        visibility.isOn(),
                        !visibility.isFrozen()));
      }
    };

    @Override public void actionPerformed(ActionEvent actionEvent) {
      runOnSelectedNodes(PROC);
    }

  };
  /**
   * The action that makes all selected layers VISIBLE (ON and THAWN).
   */
  protected final Action allVisible = new ResourcedAction(TAG_ALL_VISIBLE) {
    private static final long serialVersionUID = -4419401797164492323L;
    private final Procedure1<SelectableNode> PROC = node -> {
      Layer layer = node.getLayer();
      if (layer != null) {
        layer.setVisibility(Layer.Visibility.OnThawed);
      }
    };

    @Override public void actionPerformed(ActionEvent actionEvent) {
      runOnSelectedNodes(PROC);
    }

  };
  /**
   * The action that restores initial visibility in all selected layers.
   */
  protected final Action revertAll = new ResourcedAction(TAG_REVERT) {
    private static final long serialVersionUID = -1503649961425726420L;
    private final Procedure1<SelectableNode> PROC = node -> {
      Layer layer = node.getLayer();
      if (layer != null) {
        layer.setVisibility(layer.getInitialVisibility());
      }
    };

    @Override public void actionPerformed(ActionEvent actionEvent) {
      runOnSelectedNodes(PROC);
    }

  };
  /**
   * The action that selects all layers.
   */
  protected final Action selectAll = new ResourcedAction(TAG_SELECT_ALL) {
    private static final long serialVersionUID = 182365966569259839L;

    @Override public void actionPerformed(ActionEvent actionEvent) {
      setSelectedAll(SELECT_ALL_CHECK);
    }

  };
  /**
   * The action that selects all layers that switched ON.
   */
  protected final Action selectAllOn = new ResourcedAction(TAG_SELECT_ON) {
    private static final long serialVersionUID = 9041338008969426103L;

    @Override public void actionPerformed(ActionEvent actionEvent) {
      setSelectedAll(SELECT_ON_CHECK);
    }

  };
  /**
   * The action that selects all layers that switched OFF.
   */
  protected final Action selectAllOff = new ResourcedAction(TAG_SELECT_OFF) {
    private static final long serialVersionUID = 1597336767702561717L;

    @Override public void actionPerformed(ActionEvent actionEvent) {
      setSelectedAll(SELECT_OFF_CHECK);
    }

  };
  /**
   * The action that selects all layers that are frozen.
   */
  protected final Action selectAllFrozen = new ResourcedAction(TAG_SELECT_FROZEN) {
    private static final long serialVersionUID = 7436367544323450797L;

    @Override public void actionPerformed(ActionEvent actionEvent) {
      setSelectedAll(SELECT_FROZEN_CHECK);
    }

  };
  /**
   * The action that selects all layers that are thawed.
   */
  protected final Action selectAllThawed = new ResourcedAction(TAG_SELECT_THAWED) {
    private static final long serialVersionUID = -4643673338899259743L;

    @Override public void actionPerformed(ActionEvent actionEvent) {
      setSelectedAll(SELECT_THAWED_CHECK);
    }

  };

  /**
   * All actions that depend on the selection state of the list.
   * They will be enabled if there is at least one layer selected.
   */
  private final Action[] allSelectionDependentActions = new Action[] {
      allOn, allOff, toggleOnOff,
      allFrozen, allThawed, toggleFrozenThawed,
      allVisible, revertAll
  };

  private LayerVisibilityManager layerManager;

  private boolean withColorBubbles = true;
  private boolean withColorValues = true;
  @NotNull
  private AcColorModel dxfColorModel = AcColorModel.getClassicColors();

  private TreeNode createTree(@NotNull LayerVisibilityManager layerManager) {
    String[] filenames = layerManager.getFilenames();
    DefaultMutableTreeNode root;
    if (filenames.length == 1) {
      root = new FileTreeNode(layerManager.getLayers(filenames[0]));

      if (!layerManager.hasGrouping()) {
        addLayersToNode(layerManager, layerManager.getLayers(filenames[0]).getLayers(), root);
      } else {
        addGroupingToNode(layerManager, layerManager.getGroups(filenames[0]), root);
      }
    } else {
      // With several files, a synthetic root spans all layers, and each file becomes a child
      // group. With exactly one file, the file node itself is the root, and since the root is
      // hidden, the single file row does not show.
      root = new FileTreeNode(new LayerGroup("<root>", true, layerManager.getAllLayers()));
      for (String filename : filenames) {
        FileTreeNode fileNode = new FileTreeNode(layerManager.getLayers(filename));
        if (!layerManager.hasGrouping()) {
          addLayersToNode(layerManager, layerManager.getLayers(filename).getLayers(), fileNode);
        } else {
          addGroupingToNode(layerManager, layerManager.getGroups(filename), fileNode);
        }
        root.add(fileNode);
      }
    }
    return root;
  }

  private void addLayersToNode(@NotNull LayerVisibilityManager layerManager, @NotNull Iterable<Layer> layers, @NotNull DefaultMutableTreeNode root) {
    for (Layer layer : layers) {
      LayerTreeNode layerNode = new LayerTreeNode(layer);
      // Every layer node listens to the manager itself, so a change repaints just that row and its
      // ancestors. These registrations are removed again when the manager is replaced.
      layerManager.addLayerVisibilityChangeListener(layerNode);
      root.add(layerNode);
    }
  }

  private void addGroupingToNode(@NotNull LayerVisibilityManager layerManager, @NotNull Iterable<LayerGroup> groups, @NotNull DefaultMutableTreeNode root) {
    for (LayerGroup group : groups) {
      final Collection<Layer> layers = group.getLayers();
      // A group of just one layer is flattened into its parent, which avoids a wrapper row that
      // holds only that layer.
      if (layers.size() == 1) {
        addLayersToNode(layerManager, layers, root);
      } else {
        GroupTreeNode groupNode = new GroupTreeNode(group);
        root.add(groupNode);
        addLayersToNode(layerManager, group.getLayers(), groupNode);
      }
    }
  }

  /**
   * Creates a <code>LayerListSwing</code> with a singular valued layertree.
   * @param layerVisibilityManager the layer visibility manager, may be <code>null</code>,
   * @param withColorBubbles a flag indicating whether the ACIs should be displayed in colour.
   */
  public LayerListSwing(@Nullable LayerVisibilityManager layerVisibilityManager,
                     boolean withColorBubbles,
                     boolean withColorValues) {
    // the model is set later, the dummy model here will be immediately replaced with either null or the model set by
    // setLayerVisibilityManager() (if layerVisibilityManager is not null).
    super((TreeNode)null);

    this.withColorBubbles = withColorBubbles;
    this.withColorValues = withColorValues;

    setRootVisible(false);

    // Every node owns its own cell box, which is reused on every paint, so the renderer only
    // refreshes the state, selection and focus before it is returned.
    setCellRenderer((tree, value, selected, expanded, leaf, row, hasFocus) -> {
      SelectableNode node = (SelectableNode) value;
      SelectableCellBox renderer = node.getRenderer();
      renderer.setSwitchedOn(node.isSwitchedOn());
      renderer.setFrozen(node.isFrozen());
      renderer.setSelected(selected);
      renderer.setHasFocus(hasFocus);
      Dimension dim = renderer.getSize();
      // The cell is stretched to at least the tree width, so the selection background spans the
      // whole row and not only the text.
      dim.width = Math.max(getWidth(), renderer.getWidth());
      // A width of 0 means the tree has not been laid out yet, and the preferred size is then left
      // unchanged.
      if (dim.width > 0) {
        // minimum height, grown to the tallest component
        dim.height = 16;
        for (Component component: renderer.getComponents()) {
          dim.height = Math.max(component.getPreferredSize().height, dim.height);
        }
        renderer.setPreferredSize(dim);
      }
      return renderer;
    });


    // Toggling expansion by double click is effectively disabled, because a double click is used
    // to flip the state check boxes of a row; expansion stays with the tree handles.
    setToggleClickCount(Integer.MAX_VALUE);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent mouseEvent) {
        TreePath path = getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
        if (path != null) {
          Rectangle pathBounds = getPathBounds(path);
          if (pathBounds == null) {
            return;
          }
          SelectableCellBox cellBox =
                    ((SelectableNode)path.getLastPathComponent()).getRenderer();
          // The mouse point is translated into the cell's coordinate space, because the renderer's
          // child components keep bounds relative to the cell box. The box must have been laid out
          // by a previous paint for this hit test to find a component.
          Point p = new Point(mouseEvent.getX()-pathBounds.x, mouseEvent.getY()-pathBounds.y);
          Component target = null;
          for (Component component: cellBox.getComponents()) {
            if (component.getBounds().contains(p)) {
              target = component;
              break;
            }
          }
          if (target instanceof TriStateCheckBox) {
            TriStateCheckBox checkBox = (TriStateCheckBox) target;
            // A partially selected (mixed) group check box always becomes fully selected on click,
            // so a mixed group is first made uniform rather than inverted.
            if (checkBox.isIndeterminate()) {
              checkBox.setSelected(true);
            } else {
              checkBox.setSelected(!checkBox.isSelected());
            }
            // The check box item listener has already pushed the new state into the node; the
            // repaint brings the shared renderer image back in line with the model.
            repaint();
          }
        }
      }
    });
    addTreeExpansionListener(new TreeExpansionListener() {
      @Override
      public void treeExpanded(TreeExpansionEvent treeExpansionEvent) {
        ((SelectableNode)treeExpansionEvent.getPath().getLastPathComponent()).setExpanded(true);
      }

      @Override
      public void treeCollapsed(TreeExpansionEvent treeExpansionEvent) {
        ((SelectableNode)treeExpansionEvent.getPath().getLastPathComponent()).setExpanded(false);
      }
    });

    ToolTipManager.sharedInstance().registerComponent(this);

    setLayerVisibilityManager(layerVisibilityManager);

    DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
    selectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    setSelectionModel(selectionModel);

    updateSelectionDependentActions();

    selectionModel.addTreeSelectionListener(event -> updateSelectionDependentActions());
  }

  @Override
  public String getToolTipText(MouseEvent event) {
    TreePath path = getPathForLocation(event.getX(), event.getY());
    if (path != null) {
      return ((SelectableNode) path.getLastPathComponent()).getToolTipText();
    }
    return null;
  }

  /**
   * Inverts all layers.
   * For each layer
   * <ul>
   *   <li>if it is ON, switches it OFF.
   *   <li>if it is OFF, switches it ON.
   * </ul>
   */
  public void invertOnOffState() {
    if (layerManager != null) {
      layerManager.globalToggleOnOff();
    }
  }

  /** @deprecated Replaced by {@link #invertOnOffState} for new name. */
  @Deprecated
  public void invertSelections() { invertOnOffState(); }

  /**
   * Sets all layers ON.
   */
  public void switchAllOn() {
    if (layerManager != null) {
      layerManager.globalSetOnOff(true);
    }
  }

  /** @deprecated Replaced by {@link #switchAllOn} for new name. */
  @Deprecated
  public void selectAll() { switchAllOn(); }

  /**
   * Thaws all layers.
   */
  public void makeAllThawed() {
    if (layerManager != null) {
      layerManager.globalUnfreeze();
    }
  }

  /**
   * Inverts the frozen state of all layers.
   * For each layer
   * <ul>
   *   <li>if it is frozen, thaws it.
   *   <li>if it is not frozen, freezes it.
   * </ul>
   */
  public void invertFrozenState() {
    if (layerManager != null) {
      layerManager.globalToggleFrozen();
    }
  }

  /**
   * Sets a new visibility.
   * @param visibility the new visibility (must not be <code>null</code>).
   */
  public void setVisibility(@NotNull Visibility visibility) {
    if (layerManager != null) {
      layerManager.globalSet(visibility);
    }
  }

  /** @deprecated Replaced by {@link #revert} for new name. */
  @Deprecated
  public void revertSelections() {
    revert();
  }

  /**
   * Reverts all layers to their initial visibility.
   */
  public void revert() {
    if (layerManager != null) {
      layerManager.globalResetVisibility();
    }
  }

  /**
   * Sets the layers for this list.
   * @param layerVisibilityManager the layer visibility manager (may be <code>null</code>).
   */
  public void setLayerVisibilityManager(@Nullable LayerVisibilityManager layerVisibilityManager) {
    // The old manager must lose this listener before it is replaced, otherwise it would keep
    // calling a list that no longer shows its layers.
    if (this.layerManager != null) {
      this.layerManager.removeLayerVisibilityChangeListener(this);
      final LayerVisibilityManager oldManager = this.layerManager;
      runOnAllNodes(node -> {
        if (node instanceof LayerTreeNode) {
          oldManager.removeLayerVisibilityChangeListener((LayerTreeNode) node);
        }
      });
    }
    this.layerManager = layerVisibilityManager;
    removeAll();
    if (layerVisibilityManager != null) {
      LayerTreeModel layerTreeModel = new LayerTreeModel(layerVisibilityManager);
      setModel(layerTreeModel);
      setShowsRootHandles(layerTreeModel.needsRootHandles());
      int rowCount = getRowCount();
      // Rows are walked from the bottom up so that expanding or collapsing a row changes only rows
      // below it, which have already been handled, and the row indices still to visit stay valid.
      for (int row = rowCount-1; row >= 0; row--) {
        // The stored open flag of each group is applied back onto the new tree, so a group keeps
        // its expansion state across a reload of the layer manager.
        SelectableNode node = (SelectableNode) getPathForRow(row).getLastPathComponent();
        if (node.isExpandable()) {
          boolean collapsed = isCollapsed(row);
          if (collapsed) {
            if (node.isExpanded()) {
              expandRow(row);
            }
          } else {
            if (!node.isExpanded()) {
              collapseRow(row);
            }
          }
        }
      }
      // Registration happens only after the model and expansion state are in place, so an event
      // cannot arrive while the tree is still being rebuilt.
      this.layerManager.addLayerVisibilityChangeListener(this);
    } else {
      setModel(null);
    }
  }

  @Override
  public void resetLayers(@NotNull LayerVisibilityManager layerVisibilityManager) {
    // The manager may report a reset from any thread; the rebuild is moved onto the event dispatch
    // thread because it replaces the Swing model.
    Worker.invokeInEventDispatchThread(() -> setLayerVisibilityManager(layerVisibilityManager));
  }

  @Override
  protected void paintComponent(Graphics graphics) {
    // fill the background before painting the tree
    graphics.setColor(getBackground());
    Rectangle bounds = getBounds();
    graphics.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    super.paintComponent(graphics);
  }

  @Override
  public void layerVisibilityChanged(@NotNull LayerVisibilityManager layerVisibilityManager, @NotNull Layer layer, @NotNull Visibility newVisibility) {
    // layer nodes are registered as listeners themselves
  }

  public void setDisplayingColorBubbles(boolean withColorBubbles, boolean withColorValues) {
    if (withColorBubbles != this.withColorBubbles || withColorValues != this.withColorValues) {
      this.withColorBubbles = withColorBubbles;
      this.withColorValues = withColorValues;
      // update tree
      refreshRenderers();
      repaint();
    }
  }

  public boolean isDisplayingColorBubbles() {
    return withColorBubbles;
  }

  public boolean isDisplayingColorValues() {
    return withColorValues;
  }

  @NotNull
  public AcColorModel getDxfColorModel() {
    return dxfColorModel;
  }

  public void setDxfColorModel(@NotNull AcColorModel dxfColorModel) {
    this.dxfColorModel = dxfColorModel;
    refreshRenderers();
    repaint();
  }

  private void refreshRenderers() {
    if (layerManager != null) {
      LayerTreeModel model = (LayerTreeModel) getModel();
      runOnAllNodes(node -> {
        ((RenderedTreeNode) node).renderer = null;
        model.nodeChanged((TreeNode) node);
      });
    }
  }

  /**
   * Runs a procedure on all (useful) nodes of the tree.
   * @param runnable the procedure to apply to all nodes.
   */
  public void runOnAllNodes(@NotNull Procedure1<SelectableNode> runnable) {
    // The model is null when no manager is set, so getModel().getRoot() would fail then; callers
    // must only use this with a manager in place.
    TreeNode root = (TreeNode) getModel().getRoot();
    if (root != null) {
      runOnTree(root, runnable);
    }
  }

  private void runOnTree(@NotNull TreeNode node, @NotNull Procedure1<SelectableNode> runnable) {
    // Each node of the model, the root included, is handed to the procedure in depth-first
    // pre-order.
    SelectableNode sNode = (SelectableNode) node;
    runnable.apply(sNode);
    final int childCount = node.getChildCount();
    if (childCount > 0) {
      for (int index = 0; index < childCount; ++index) {
        runOnTree(node.getChildAt(index), runnable);
      }
    }
  }

  /**
   * Runs a procedure on all selected leaf nodes of the tree.
   *
   * @param runnable the procedure to apply to all selected leaf nodes.
   */
  public void runOnSelectedNodes(@NotNull Procedure1<SelectableNode> runnable) {
    Collection<SelectableNode> nodes = getSelectedLeafNodes();
    for (SelectableNode s : nodes) {
      runnable.apply(s);
    }
  }

  private Collection<SelectableNode> getSelectedLeafNodes() {
    TreePath[] selectionPaths = getSelectionPaths();
    if (selectionPaths == null) {
      return Collections.emptyList();
    }
    // A set is used because a layer can be reached twice, once through its selected group and once
    // through its own selected row, and it must be changed only once. For toggles this matters,
    // because toggling the same layer twice would undo the change.
    Collection<SelectableNode> result = new HashSet<>();
    for (TreePath path : selectionPaths) {
      SelectableNode selectableNode = (SelectableNode) path.getLastPathComponent();
      if (selectableNode != null) {
        collectSelectableLeafNodes(selectableNode, result);
      }
    }

    return result;
  }

  private void collectSelectableLeafNodes(@NotNull SelectableNode node, @NotNull Collection<SelectableNode> result) {
    Iterator<SelectableNode> children = node.getChildren();
    // A null child iterator marks a leaf (a layer node). A group with no children adds nothing.
    if (children == null) {
      result.add(node);
    } else {
      while (children.hasNext()) {
        SelectableNode child = children.next();
        collectSelectableLeafNodes(child, result);
      }
    }
  }


  public void setSelectedAll(@NotNull Predicate1<TreeNode> checker) {
    // The same non-null model requirement as in runOnAllNodes applies here.
    TreeNode root = (TreeNode) getModel().getRoot();
    if (root != null) {
      setSelectedInTree(new TreePath(root), checker);

    }
  }

  private void setSelectedInTree(@NotNull TreePath path,
                                 @NotNull Predicate1<TreeNode> checker) {
    TreeNode node = (TreeNode)path.getLastPathComponent();
    if (node.getChildCount() > 0) {
      Enumeration children = node.children();
      while (children.hasMoreElements()) {
        setSelectedInTree(path.pathByAddingChild((TreeNode)children.nextElement()), checker);
      }
    }
    // The SELECT_* predicates cast every node to SelectableNode, so each node in the model has to
    // implement that interface. A group with mixed state has a null value and fails every
    // predicate except SELECT_ALL_CHECK.
    if (checker.test(node)) {
      addSelectionPath(path);
    } else {
      removeSelectionPath(path);
    }
  }

  private void updateSelectionDependentActions() {
    // The actions are enabled by the raw selection count, so a selected empty group still enables
    // them even though it yields no leaves.
    boolean enabled = getSelectionCount() > 0;
    for (Action action: allSelectionDependentActions) {
      action.setEnabled(enabled);
    }

  }

  @SuppressWarnings("UnusedDeclaration")
  public static class SelectableCellBox extends Box {
    private static final String UI_SELECTION_BORDER = "Tree.selectionBorderColor";
    private static final String UI_SELECTION_BG = "Tree.selectionBackground";
    private static final String UI_SELECTION_FG = "Tree.selectionForeground";
    private static final String UI_TEXT_BG = "Tree.textBackground";
    private static final String UI_TEXT_FG = "Tree.textForeground";

    private static final long serialVersionUID = -1470151017829945808L;
    private final TriStateCheckBox checkBoxOn;
    private final TriStateCheckBox checkBoxFrozen;
    private final JLabel label;

    /**
     * The box holds the ON check box, then the frozen check box, a gap of STATE_ICON_GAP pixels (4
     * by default), and the label. The mouse handler finds its click target through this layout.
     */
    SelectableCellBox(@NotNull SelectableNode node) {
      super(BoxLayout.X_AXIS);
      setOpaque(true);
      checkBoxOn = new TriStateCheckBox();
      add(checkBoxOn);
      checkBoxFrozen = new TriStateCheckBox();
      add(checkBoxFrozen);
      add(Box.createHorizontalStrut(STATE_ICON_GAP));
      checkBoxOn.setIcons(
              IconConstants.SWITCHED_OFF_ICON,
              IconConstants.SWITCHED_ON_ICON,
              IconConstants.TOGGLE_ON_OFF_ICON);
      checkBoxFrozen.setIcons(
              IconConstants.THAWED_ICON,
              IconConstants.FROZEN_ICON,
              IconConstants.TOGGLE_FROZEN_THAWED_ICON);
      checkBoxOn.setOpaque(false);
      checkBoxFrozen.setOpaque(false);
      label = new JLabel();
      add(label);
      label.setText(node.toString());
      label.setIcon(node.getIcon());
      // Calling addNotify lets the box size and lay out its children while it has no real parent,
      // because it is painted only as a renderer stamp.
      addNotify();
      checkBoxOn.addItemListener(event -> {
          // A partially selected state appears only while the renderer shows a mixed group, and it
          // must not be written back to the node.
          if (checkBoxOn.isIndeterminate()) {
            // this signals that the CheckBox is being set to partially selected. Ignore it here.
            return;
          }
          node.setSwitchedOn(checkBoxOn.isSelected());
      });
      checkBoxFrozen.addItemListener(event -> {
          if (checkBoxFrozen.isIndeterminate()) {
            // this signals that the CheckBox is being set to partially selected. Ignore it here.
            return;
          }
          node.setFrozen(checkBoxFrozen.isSelected());
      });
    }

    void setSwitchedOn(@Nullable Boolean value) {
      checkBoxOn.setState(value);
    }

    void setFrozen(@Nullable Boolean value) {
      checkBoxFrozen.setState(value);
    }

    void setSelected(boolean isSelected) {
      if (isSelected) {
        setBackground(UIManager.getColor(UI_SELECTION_BG));
        label.setForeground(UIManager.getColor(UI_SELECTION_FG));
      } else {
        setBackground(UIManager.getColor(UI_TEXT_BG));
        label.setForeground(UIManager.getColor(UI_TEXT_FG));
      }
    }

    /**
     * The empty inset of -1 on each side cancels out the 1 pixel line border, so a focused cell
     * keeps the same size as an unfocused one.
     */
    void setHasFocus(boolean hasFocus) {
      // create an empty border around the shape to get the same width in both cases...
      setBorder((hasFocus) ?
        BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(UIManager.getColor(UI_SELECTION_BORDER)),
            BorderFactory.createEmptyBorder(-1, -1, -1, -1)
        ) : null);
    }
  }

  private class LayerTreeModel extends DefaultTreeModel {
    private static final long serialVersionUID = -8026263807905684786L;

    public LayerTreeModel(@NotNull LayerVisibilityManager layerVisibilityManager) {
      super(createTree(layerVisibilityManager), true);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public boolean needsRootHandles() {
      // Handles are needed only if some top level row has children; flat layer lists then sit
      // flush left.
      for (int index = root.getChildCount()-1; index >= 0; --index) {
        if (root.getChildAt(index).getChildCount() > 0) {
          return true;
        }
      }
      return false;
    }
  }

  public interface SelectableNode {
    @Nullable
    Boolean isSwitchedOn();
    void setSwitchedOn(boolean visible);
    void toggleSwitchedOn();

    @Nullable
    Boolean isFrozen();
    void setFrozen(boolean frozen);

    @Nullable
    String getToolTipText();

    @Nullable
    Icon getIcon();

    boolean isExpandable();

    boolean isExpanded();
    void setExpanded(boolean value);

    @Nullable
    Iterator<SelectableNode> getChildren();

    @NotNull
    SelectableCellBox getRenderer();

    @Nullable
    Layer getLayer();

  }

  /**
   * The renderer is created lazily, once for each node, and is then kept; label text and icon are
   * set only when it is built, so a change to the colour settings discards the existing cell box
   * and it is built again.
   */
  private abstract class RenderedTreeNode extends DefaultMutableTreeNode implements SelectableNode {
    private static final long serialVersionUID = -6993360230100727644L;
    private SelectableCellBox renderer;

    public RenderedTreeNode(@NotNull Object userObject) {
      super(userObject);
    }

    @Override
    @NotNull
    public SelectableCellBox getRenderer() {
      if (renderer == null) {
        renderer = new SelectableCellBox(this);
      }

      return renderer;
    }
  }

  private class GroupTreeNode extends RenderedTreeNode {
    private static final long serialVersionUID = 2164868623081875906L;
    private final LayerGroup layerGroup;

    private GroupTreeNode(@NotNull LayerGroup layerGroup) {
      super(layerGroup.getName());
      this.layerGroup = layerGroup;
    }

    @Nullable
    @Override
    public Boolean isSwitchedOn() {
      Boolean value = null;
      // The aggregate is true or false only if every child agrees; any mixed or null child gives
      // null. For example, children ON, ON, OFF give null. A group without children gives null as
      // well.
      for (int index = getChildCount()-1; index >= 0; --index) {
        SelectableNode child = (SelectableNode) getChildAt(index);
        Boolean childValue = child.isSwitchedOn();
        if (childValue == null) {
          return null;
        } else if (childValue) {
          if ((value == null) || value) {
            value = childValue;
          } else {
            // old value wasn't null, but false
            return null;
          }
        } else {
          if ((value == null) || !value) {
            value = childValue;
          } else {
            // old value wasn't null, but true
            return null;
          }
        }
      }
      return value;
    }

    public void setSwitchedOn(boolean visible) {
      // Comparing the Boolean results by reference works here because Boolean.valueOf returns
      // cached instances. A null (mixed) state never equals either value, so a mixed group always
      // pushes the new value down to its children.
      if (isSwitchedOn() != Boolean.valueOf(visible)) {
        for (int index = getChildCount()-1; index >= 0; --index) {
          SelectableNode child = (SelectableNode) getChildAt(index);
          child.setSwitchedOn(visible);
        }
        ((LayerTreeModel)(LayerListSwing.this.getModel())).nodeChanged(this);
      }
    }

    public void toggleSwitchedOn() {
      Boolean oldValue = isSwitchedOn();
      // A mixed (null) group is toggled to ON, in line with how a partially selected check box is
      // handled on click.
      setSwitchedOn(oldValue == null || !oldValue);
    }

    @Nullable
    @Override
    public Boolean isFrozen() {
      Boolean value = null;
      for (int index = getChildCount()-1; index >= 0; --index) {
        SelectableNode child = (SelectableNode) getChildAt(index);
        Boolean childValue = child.isFrozen();
        if (childValue == null) {
          return null;
        } else if (childValue) {
          if ((value == null) || value) {
            value = childValue;
          } else {
            // old value wasn't null, but false
            return null;
          }
        } else {
          if ((value == null) || !value) {
            value = childValue;
          } else {
            // old value wasn't null, but true
            return null;
          }
        }
      }
      return value;
    }

    public void setFrozen(boolean frozen) {
      // The same cached Boolean identity comparison as in setSwitchedOn applies; a mixed group is
      // always updated.
      if (isFrozen() != Boolean.valueOf(frozen)) {
        for (int index = getChildCount()-1; index >= 0; --index) {
          SelectableNode child = (SelectableNode) getChildAt(index);
          child.setFrozen(frozen);
        }
        ((LayerTreeModel)(LayerListSwing.this.getModel())).nodeChanged(this);
      }
    }

    @Override
    public String getToolTipText() {
      return layerGroup.getName();
    }

    @Nullable
    @Override
    public Icon getIcon() {
      return null;
    }

    @Override
    public GroupTreeNode clone() {
      return (GroupTreeNode) super.clone();
    }

    @Override
    public boolean isExpandable() {
      return true;
    }

    @Override
    public boolean isExpanded() {
      return layerGroup.isOpened();
    }

    @Override
    public void setExpanded(boolean value) {
      layerGroup.setOpened(value);
    }

    @Nullable
    @Override
    public Iterator<SelectableNode> getChildren() {
      return new Iterator<SelectableNode>() {
        int index = 0;
        @Override
        public boolean hasNext() {
          return index < getChildCount();
        }

        @Override
        public SelectableNode next() {
          if (!hasNext()) {
            throw new NoSuchElementException();
          }
          return (SelectableNode) getChildAt(index++);
        }

        @Override
        public void remove() {
          throw new UnsupportedOperationException();
        }
      };
    }

    @Nullable
    @Override
    public Layer getLayer() {
      return null;
    }
  }

  private class FileTreeNode extends GroupTreeNode {
    private static final long serialVersionUID = 5857244690812372585L;

    public FileTreeNode(@NotNull LayerGroup layerGroup) {
      super(layerGroup);
      String filename = layerGroup.getName();
      // Both the platform separator and '/' are taken into account, so a path written in either
      // style is cut down to its last name. A separator at index 0 leaves the name as it is.
      int pos = Math.max(filename.lastIndexOf(File.separator), filename.lastIndexOf('/'));
      if (pos > 0) {
        setUserObject(filename.substring(pos+1));
      } else {
        setUserObject(filename);
      }
    }

    @Override
    public FileTreeNode clone() {
      return (FileTreeNode) super.clone();
    }
  }

  private class LayerTreeNode extends RenderedTreeNode implements LayerVisibilityChangeListener {
    private static final long serialVersionUID = 3354827823209065824L;

    @NotNull
    private final Layer layer;


    public LayerTreeNode(@NotNull Layer layer) {
      super(layer.getDisplayName());
      this.layer = layer;
    }

    @Override
    public boolean getAllowsChildren() {
      return false;
    }

    @Nullable
    @Override
    public Boolean isSwitchedOn() {
      // A layer node's state is never null; it always comes from the manager, which must be set
      // whenever such a node exists.
      return layerManager.getLayerVisibility(layer).isOn();
    }

    public void setSwitchedOn(boolean visible) {
      if (layerManager.getLayerVisibility(layer).isOn() != visible) {
        // The manager's visibility is tested for the change, but the unchanged frozen part is read
        // from the layer itself, so the two sources are expected to agree.
        layerManager.setLayerVisibility(layer, Visibility.get(visible, layer.getVisibility().isFrozen()));
      }
    }

    public void toggleSwitchedOn() {
      setSwitchedOn(!layerManager.getLayerVisibility(layer).isOn());
    }

    @NotNull
    @Override
    public Boolean isFrozen() {
      return layerManager.getLayerVisibility(layer).isFrozen();
    }

    public void setFrozen(boolean frozen) {
      if (layerManager.getLayerVisibility(layer).isFrozen() != frozen) {
        // The ON part is read from the layer in the same way, while the change test uses the
        // manager.
        layerManager.setLayerVisibility(layer, Visibility.get(layer.getVisibility().isOn(), frozen));
      }
    }

    @Override
    public void layerVisibilityChanged(@NotNull LayerVisibilityManager vm, @NotNull Layer layer, @NotNull Visibility newVisibility) {
      if (this.layer == layer) {
        LayerTreeModel model = (LayerTreeModel) LayerListSwing.this.getModel();
        model.nodeChanged(this);
        // Every ancestor is marked changed as well, because the tri-state of a group is derived
        // from its children and must be repainted too.
        TreeNode node = getParent();
        while (node != null) {
          model.nodeChanged(node);
          node = node.getParent();
        }
      }
    }

    @Override
    public void resetLayers(@NotNull LayerVisibilityManager layerVisibilityManager) {
      // nothing to do here.
    }

    @Override
    public String getToolTipText() {
      return String.format("<html><b>%s</b> (%s)", layer.getName(), layer.getVisibility().getLocalizedDescription());
    }

    @Nullable
    @Override
    public Icon getIcon() {
      // The color bubble comes from the list's current color model and flags whenever the node
      // builds its renderer.
      return withColorBubbles
              ? AcColorModel.getColorIcon(layer.getAcColor(), dxfColorModel, withColorValues)
              : null;
    }

    @Override
    public Object clone() {
      // The clone gets a fresh node for the same layer, with no parent, no renderer and no
      // listener registration.
      return new LayerTreeNode(layer);
    }

    @Override
    public boolean isExpandable() {
      return false;
    }

    @Override
    public boolean isExpanded() {
      return false;
    }

    @Override
    public void setExpanded(boolean value) {
      // A layer node is never expandable, so the expansion listener cannot reach this for a leaf
      // row.
      throw new AcInternalException("Don't call expanded here!");
    }

    @Nullable
    @Override
    public Iterator<SelectableNode> getChildren() {
      return null;
    }

    @NotNull
    @Override
    public Layer getLayer() {
      return layer;
    }
  }

  /**
   * Return the action that turns on all selected layers.
   *
   * @return the action that turns on all selected layers, correctly translated
   *         and with a reference to the correct icon.
   */
  @NotNull
  public Action getAllOnAction() { return allOn; }

  /**
   * Return the action that turns off all selected layers.
   *
   * @return the action that turns off all selected layers, correctly translated
   *         and with a reference to the correct icon.
   */
  @NotNull
  public Action getAllOffAction() { return allOff; }

  /**
   * Return the action that toggles the visibility of each layer.
   *
   * @return the action that toggles the visibility of each layer, correctly translated
   *         and with a reference to the correct icon.
   */
  @NotNull
  public Action getToggleOnOffAction() { return toggleOnOff; }

  /**
   * Return the action that thaws all selected layers.
   *
   * @return the action that thaws all selected layers, correctly translated
   *         and with a reference to the correct icon.
   */
  @NotNull
  public Action getAllThawedAction() { return allThawed; }

  /**
   * Return the action that freezes all selected layers.
   *
   * @return the action that freezes all selected layers, correctly translated
   *         and with a reference to the correct icon.
   */
  @NotNull
  public Action getAllFrozenAction() { return allFrozen; }

  /**
   * Return the action that toggles the frozen state of all selected layers.
   *
   * @return the action that toggles the frozen state of all selected layers, correctly translated
   *         and with a reference to the correct icon.
   */
  @NotNull
  public Action getToggleFrozenThawedAction() { return toggleFrozenThawed; }

  /**
   * Return the action that makes all selected layers fully visible (ON and THAWED).
   *
   * @return the action that makes all selected layers fully visible (ON and THAWED).
   */
  @NotNull
  public Action getAllVisibleAction() { return allVisible; }

  /**
   * Return the action that reverts the visibility of all selected layers.
   *
   * @return the action that reverts the visibility of all selected layers.
   */
  @NotNull
  public Action getRevertAllAction() { return revertAll; }

  /**
   * Return the action that selects all layers in the list.
   *
   * @return the action that selects all layers in the list.
   */
  @NotNull
  public Action getSelectAllAction() { return selectAll; }

  /**
   * Return the action that selects all layers in the list that are ON.
   *
   * @return the action that selects all layers in the list that are ON.
   */
  @NotNull
  public Action getSelectAllOnAction() { return selectAllOn; }

  /**
   * Return the action that selects all layers in the list that are OFF.
   *
   * @return the action that selects all layers in the list that are OFF.
   */
  @NotNull
  public Action getSelectAllOffAction() { return selectAllOff; }

  /**
   * Return the action that selects all layers in the list that are frozen.
   *
   * @return the action that selects all layers in the list that are frozen.
   */
  @NotNull
  public Action getSelectAllFrozenAction() { return selectAllFrozen; }

  /**
   * Return the action that selects all layers in the list that are thawed.
   *
   * @return the action that selects all layers in the list that are thawed.
   */
  @NotNull
  public Action getSelectAllThawedAction() { return selectAllThawed; }
}
