package de.torrino.ac.view.swing;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import unnamed.ColorCache;
import unnamed.ElementConsumer;
import unnamed.LayerChangeListener;
import unnamed.LayerGroup;
import unnamed.LayerRegistry;
import unnamed.Predicate;
import unnamed.Settings;
import unnamed.BackgroundTask;

/**
 * Tree component for viewing and selecting layers.
 */
public class LayerListController extends JTree implements LayerChangeListener
{
	/** Gap used for the icons in the layer list cells. */
	static final int ICON_GAP = Settings.getInt ("layer.list.icon.gap", 4);

	/** Filter accepting all tree nodes. */
	public static final Predicate<TreeNode> ALL_NODES = new AcceptAllFilter ();

	public static final Predicate<TreeNode> FROZEN_NODES = new CheckedNodeFilter ();

	public static final Predicate<TreeNode> THAWED_NODES = new UncheckedNodeFilter ();

	public static final Predicate<TreeNode> VISIBLE_NODES = new FlaggedNodeFilter ();

	public static final Predicate<TreeNode> HIDDEN_NODES = new UnflaggedNodeFilter ();

	/** Turns a layer on, keeping its frozen state. */
	static final ElementConsumer<LayerItem> SHOW_LAYERS = item -> item.setVisible (true);

	/** Turns a layer off, keeping its frozen state. */
	static final ElementConsumer<LayerItem> HIDE_LAYERS = item -> item.setVisible (false);

	/** Freezes a layer, keeping its on/off state. */
	static final ElementConsumer<LayerItem> FREEZE_LAYERS = item -> item.setFrozen (true);

	/** Thaws a layer, keeping its on/off state. */
	static final ElementConsumer<LayerItem> THAW_LAYERS = item -> item.setFrozen (false);

    /**
     * Action for turning all selected layers on.
     */
    protected final Action allOnAction      = new ApplyFlagAction(this, "LayerListSwing:acAllOn");

    /**
     * Action for turning all selected layers off.
     */
    protected final Action allOffAction     = new ClearFlagAction(this, "LayerListSwing:acAllOff");

    /**
     * Action inverting the on/off state of the selected layers.
     */
    protected final Action invertOnAction   = new ToggleFlagAction(this, "LayerListSwing:acInvertOn");

    /**
     * Action for thawing all selected layers.
     */
    protected final Action allThawedAction  = new AllThawedAction(this, "LayerListSwing:acAllThawed");

    /**
     * Action for freezing all selected layers.
     */
    protected final Action allFrozenAction  = new AllFrozenAction(this, "LayerListSwing:acAllFrozen");

    /**
     * Action inverting the frozen state of the selected layers.
     */
    protected final Action invertFrozenAction   = new InvertFrozenAction(this, "LayerListSwing:acInvertFrozen");

    /**
     * Action for making all selected layers visible.
     */
    protected final Action allVisibleAction = new ThawAction(this, "LayerListSwing:acAllVisible");

    /**
     * Action for reverting the selected layers.
     */
    protected final Action revertAction     = new DefaultStateAction(this, "LayerListSwing:acRevert");

    /**
     * Action for selecting all layers.
     */
    protected final Action selectAllAction  = new SelectAllAction(this, "LayerListSwing:acSelectAll");

    /**
     * Action for selecting all layers that are turned on.
     */
    protected final Action selectOnAction   = new SelectOnAction(this, "LayerListSwing:acSelectOn");

    /**
     * Action for selecting all layers that are turned off.
     */
    protected final Action selectOffAction  = new SelectOffAction(this, "LayerListSwing:acSelectOff");

    /**
     * Action for selecting all layers that are currently frozen.
     */
    protected final Action selectFrozenAction = new SelectFrozenAction(this, "LayerListSwing:acSelectFrozen");

    /**
     * Action for selecting all layers that are currently thawed.
     */
    protected final Action selectThawedAction = new SelectThawedAction(this, "LayerListSwing:acSelectThawed");

    /**
     * Actions which are only enabled while something is selected.
     */
    private final Action[] actions = new Action[]{
        allOnAction,
        allOffAction,
        invertOnAction,
        allFrozenAction,
        allThawedAction,
        invertFrozenAction,
        allVisibleAction,
        revertAction,
    };

	/** Holds layer representation model */
	LayerRegistry       layerList;

	/** Whether to show the visibility icons. */
	boolean showVisibilityIcons = true;

	/** Whether to show the frozen icons. */
	boolean showFrozenIcons = true;

	/**
	 * Icon colors used when rendering layer cells.
	 */
	ColorCache iconSet = ColorCache.getBlack ();

	/**
	 * Get the root item for the currently loaded drawing.
     * @param list layer registry
     * @return the root of the created tree structure
	 */
	final TreeNode createRootNode(final LayerRegistry list)
	{
		final String[] rootNames = list.getNames ();
        final DefaultMutableTreeNode result;
        // A single name makes that group the root. Otherwise a synthetic "<root>" group over all
        // layers holds one subtree per name.
        if (rootNames.length == 1)
        {
            result = new DirectoryNode(this, list.getGroup(rootNames [0]));
            // When isOpen is false, layers are added flat. Otherwise they are added under group
            // nodes from findGroups.
            if (!list.isOpen())
            {
                addLayerNodes(list, list.getGroup(rootNames [0]).getLayers(), result);
            }
            else
            {
                addGroupNodes(list, list.findGroups(rootNames [0]), result);
            }
        }
        else
        {
            result = new DirectoryNode(this, new LayerGroup("<root>", true, list.getLayers ()));
            for (final String name : rootNames)
            {
                final DirectoryNode subRoot = new DirectoryNode(this, list.getGroup(name));
                if (!list.isOpen())
                {
                    addLayerNodes(list, list.getGroup(name).getLayers (), subRoot);
                }
                else
                {
                    addGroupNodes(list, list.findGroups(name), subRoot);
                }
                result.add (subRoot);
            }
        }
		return result;
	}

    /**
     * Each layer node is registered as a layer listener on the registry, so it can react to
     * changes of its layer.
     */
    private void addLayerNodes(final LayerRegistry list, final Iterable<Flag> layers, final DefaultMutableTreeNode root)
    {
        for (final Flag layer : layers)
        {
            final CheckableItemNode layerChild = new CheckableItemNode(this, layer);
            list.addLayerListener(layerChild);
            root.add(layerChild);
        }
    }

    private void addGroupNodes(final LayerRegistry list, final Iterable<LayerGroup> groups, final DefaultMutableTreeNode root)
    {
        for (final LayerGroup group : groups)
        {
            final Collection<Flag> layers = group.getLayers();
            // Groups with exactly one layer are flattened to avoid a group node with a single
            // child.
            if (layers.size() == 1)
            {
                // single layer: add it directly without a group node
                addLayerNodes(list, layers, root);
                continue;
            }

            final CheckableGroupNode groupChild = new CheckableGroupNode(this, group);
            root.add(groupChild);
            addLayerNodes(list, group.getLayers(), groupChild);
        }
    }

	/**
	 * Create a new layer tree for the given layer registry.
     * @param list layer registry
	 * @param showVisibilityIcons <code>true</code> to show icons indicating the visibility state of layers in the list
     * @param showFrozenIcons <code>true</code> to show icons indicating the frozen state of layers in the list
	*/
	public LayerListController(final LayerRegistry list, final boolean showVisibilityIcons, final boolean showFrozenIcons)
	{
		// The tree starts without a model; setLayerList installs it.
		super ((TreeNode) null); // we have no model yet.

        this.showVisibilityIcons = showVisibilityIcons;
        this.showFrozenIcons = showFrozenIcons;

		setRootVisible (false);

		setCellRenderer (new NodeCellRenderer (this));
		// No click count ever reaches this, so clicks never expand or collapse nodes. Clicks are
		// left to CheckBoxMouseListener.
		setToggleClickCount (Integer.MAX_VALUE);

		addMouseListener (new CheckBoxMouseListener (this));
		addTreeExpansionListener (new ExpansionStateListener (this));

		// Registration is required for the overridden getToolTipText to be consulted.
		ToolTipManager.sharedInstance ().registerComponent (this);

		setLayerList (list);

		// The selection model is installed after the model, and the actions are updated before the
		// listener is added, so their initial enabled state matches the empty selection.
		final DefaultTreeSelectionModel selModel = new DefaultTreeSelectionModel ();
		selModel.setSelectionMode (DefaultTreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		setSelectionModel (selModel);

		updateActionsEnabled ();
		selModel.addTreeSelectionListener (
        new LayerSelectionListener(this));
	}

    /**
     * Returns the text to display in a tool tip for the component.
     *
     * @param evt <code>MouseEvent</code> telling the event and position
     * @return a string containing the tool tip or
     *		<code>null</code> to not show a tool tip
     */
    @Override
    public String getToolTipText(final MouseEvent evt)
	{
		// Every tree node is assumed to be a LayerItem.
		final TreePath tp = this.getPathForLocation (evt.getX (), evt.getY ());
		if (tp != null)
			return ((LayerItem) tp.getLastPathComponent ()).getName ();
        else
			return null;
	}

	/**
	 * Set the layers this component works upon.
     * @param list the list of layers to use
	 */
	public void setLayerList (final LayerRegistry list)
	{
		// Unregisters from the previous registry so it no longer sends change notifications here.
		if (layerList != null)
			layerList.removeLayerListener (this);

		layerList = list;
		// removeAll removes child components, not tree nodes; the model is replaced below.
		removeAll ();

		if (list != null)
		{
			final CheckTreeModel model = new CheckTreeModel(this, list);
			setModel (model);
			setShowsRootHandles (model.hasRootHandles ());
			// Rows are walked bottom-up because expanding or collapsing row i only shifts rows
			// after i, which have already been visited. Editable rows end up expanded exactly when
			// isSelected is true.
			for (int i = getRowCount () - 1; i >= 0; i--)
			{
				final LayerItem node = (LayerItem) getPathForRow (i).getLastPathComponent ();
				if (node.isEditable ())
				{
					if (isCollapsed (i))
					{
						if (node.isSelected ())
							expandRow (i);
					}
					else
					{
						if (!node.isSelected ())
							collapseRow (i);
					}
				}
			}

			layerList.addLayerListener (this);
		}
		else
			setModel (null);
	}

    @Override
    public void layersChanged(final LayerRegistry layerRegistry)
    {
        // Notifications may come from any thread, so the reaction is deferred to the event thread.
        BackgroundTask.runOnEventThread(new DeferredCall(this, layerRegistry));
    }

	@Override
	protected void paintComponent (final Graphics g)
	{
		// Fills with the background color before the tree paints its rows.
		g.setColor (getBackground ());
		final Rectangle rc = getBounds ();
		g.fillRect (rc.x, rc.y, rc.width, rc.height);
		super.paintComponent (g);
	}

	/**
	 * Changes of single layer properties are ignored here.
     * @param window layer registry
	 * @param flag the changed layer
     * @param bit the changed property
	 */
	@Override
	public void layerPropertyChanged (final LayerRegistry window, final Flag flag, final LayerVisibility bit)
	{
	}

	/** Call the given consumer for each layer item below the current selection.
     * @param iter any action performer
     */
	public void forEachSelected (final ElementConsumer<LayerItem> iter)
	{
		// Receives each leaf once, even if both a group and its layer are selected, because leaves
		// are collected into a set.
		for (final LayerItem tn : getSelectedNodes ())
			iter.accept (tn);
	}

    private Collection<LayerItem> getSelectedNodes ()
	{
		final TreePath[] paths = getSelectionPaths ();
		// JTree returns null rather than an empty array when nothing is selected.
		if (paths == null)
			return Collections.emptyList ();
        final HashSet<LayerItem> result = new HashSet<LayerItem>();
		for (final TreePath path : paths)
		{
			final LayerItem item = (LayerItem) path.getLastPathComponent ();
			if (item != null)
			{
				collectLeaves (item, result);
			}
		}
		return result;
	}

    /**
     * A node whose getChildren returns null is a leaf and is collected. A group with no children
     * contributes nothing.
     */
    private void collectLeaves(final LayerItem node, final Collection<LayerItem> result)
    {
        final Iterator<LayerItem> children = node.getChildren();
        if (children != null)
        {
            while (children.hasNext())
            {
                collectLeaves(children.next (), result);
            }
        }
        else
        {
            result.add(node);
        }
    }

    /**
     * Selects all nodes in this tree which are accepted by the given predicate,
     * and deselects all others.
     *
     * @param predicate The predicate for tree nodes.
     */
    public void selectNodes(final Predicate<TreeNode> predicate)
    {
        final TreeNode root = (TreeNode) getModel ().getRoot ();
        if (root != null)
            selectRecursive (new TreePath (root), predicate);
    }

    /**
     * Children are visited before their parent. Every node is then either added to or removed from
     * the selection, so the previous selection is fully replaced.
     */
    private void selectRecursive(final TreePath path, final Predicate<TreeNode> predicate)
    {
        final TreeNode node = (TreeNode) path.getLastPathComponent ();
        if (node.getChildCount () > 0)
        {
            for (final Enumeration children = node.children(); children.hasMoreElements(); )
            {
                selectRecursive(path.pathByAddingChild((TreeNode) children.nextElement()), predicate);
            }
        }
        if (predicate.test(node))
        {
            addSelectionPath(path);
        }
        else
           {
           removeSelectionPath (path);
           }
    }

    /**
     * Update the enabled status of all actions, depending on the
     * current selection state.
     */
    final void updateActionsEnabled()
    {
       // Only the flag-changing actions in the actions array depend on the selection. The
       // select-all, select-on and similar actions stay enabled.
       final boolean b = getSelectionCount () > 0;
        for (final Action action : actions)
        {
            action.setEnabled(b);
        }
    }

    /**
     * Retrieve the action for turning all selected layers on.
     */
    public Action getAllOnAction()
    {
        return allOnAction;
    }

    /**
     * Retrieve the action for turning all selected layers off.
     */
    public Action getAllOffAction()
    {
        return allOffAction;
    }

    /**
     * Retrieve the action for inverting all selected layers on/off
     * status.
     */
    public Action getInvertOnAction()
    {
        return invertOnAction;
    }

    /**
     * Retrieve the action for thawing all selected layers.
     */
    public Action getAllThawedAction()
    {
        return allThawedAction;
    }

    /**
     * Retrieve the action for freezing all selected layers.
     */
    public Action getAllFrozenAction()
    {
        return allFrozenAction;
    }

    /**
     * Retrieve the action for inverting the frozen status
     * of the selected layers.
     */
    public Action getInvertFrozenAction()
    {
        return invertFrozenAction;
    }

    /**
     * Retrieve the action for making all selected layers visible.
     */
    public Action getAllVisibleAction()
    {
        return allVisibleAction;
    }

    /**
     * Retrieve the action for reverting selections.
     */
    public Action getRevertAction()
    {
        return revertAction;
    }

    /**
     * Retrieve the action for selecting all layers.
     */
    public Action getSelectAllAction()
    {
        return selectAllAction;
    }

    /**
     * Retrieve the action for selecting all layers turned on.
     */
    public Action getSelectOnAction()
    {
        return selectOnAction;
    }

    /**
     * Retrieve the action for selecting all layers turned off.
     */
    public Action getSelectOffAction()
    {
        return selectOffAction;
    }

    /**
     * Retrieve the action for selecting all frozen layers.
     */
    public Action getSelectFrozenAction()
    {
        return selectFrozenAction;
    }

    /**
     * Retrieve the action for selecting all thawed layers.
     */
    public Action getSelectThawedAction()
    {
        return selectThawedAction;
    }

}
