package de.torrino.ac.view.swing;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingReference;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.FileFormat;
import de.torrino.ac.database.NodeCollector;
import de.torrino.ac.database.RasterImageDef;
import de.torrino.ac.fonts.FontEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import unnamed.Collections2;
import unnamed.ClearEvent;
import unnamed.ClearListener;
import unnamed.ColorCache;
import unnamed.ConfigInt;
import unnamed.ItemManager;
import unnamed.Menu;
import unnamed.ObservableSetting;
import unnamed.Predicate;

/**
 * A panel consisting of a tree for all entities in the current drawing,
 * and a detail view.
 */
public class DocumentTreePanel extends JPanel implements ClearListener {
    static {
        // Runs once when the class loads, before any instance creates its actions.
        de.torrino.i18n.ResourceBundles.register("de.torrino.ac.view.swing.SwingBasicResourceBundle");
        de.torrino.i18n.ResourceBundles.register("de.torrino.ac.view.swing.combined.SwingCombiResourceBundle");
    }

    private static final ObservableSetting splitPosKey = new ConfigInt("AC_STRUCTURE_TREE_SPLITPIS", -1);
    private static final DefaultMutableTreeNode emptyRoot = new DefaultMutableTreeNode("", false);

    static final Pattern spacePattern = Pattern.compile(" ");
    static final Comparator<DrawingReference> entityComparator = new NameComparator();
    static final Comparator<FontEntry> fontComparator = new FontNameComparator();
    static final Comparator<RasterImageDef> typeComparator = new ImagePathComparator();

    private final de.torrino.gimmicks.swing.I18nAction backwardAction = new BackAction(this, "tbDxfTreeBackward");
    private final de.torrino.gimmicks.swing.I18nAction forwardAction = new ForwardAction(this, "tbDxfTreeForward");
    private final Collection<ObjectSelectionListener> listeners = new LinkedList<ObjectSelectionListener>();
    private final JSplitPane splitPane;
    final JTree tree;
    private final PickTablePanel detailPanel;
    final DefaultTreeModel treeModel;
    private final de.torrino.gimmicks.swing.I18nAction searchLineAction;
    private final Menu searchMenu;

    /**
     * Rebuilt by indexRoot on every setEntities; select uses it to find a node for an entity.
     */
    final Map<DbObject<?>, ViewNode> nodesByEntity = new HashMap<DbObject<?>, ViewNode>();
    final Map<DrawingReference, ViewNode> nodesByObject = new HashMap<DrawingReference, ViewNode>();

    /**
     * When true, setEntities discards the cached labels, keys and key map before building a new
     * tree.
     */
    final boolean cacheEnabled;

    /**
     * a sorted list of labels for the current tree.
     */
    Vector<HandleItem> cachedLabels;
    /**
     * a sorted list of keys for the current tree.
     */
    String[] cachedKeys;
    /**
     * a key to entity map for the current tree.
     */
    Map<String, DbObject<?>> keyMap;
    private ItemManager source;
    /**
     * Back/Forward history:
     */
    final ArrayList<TreePath> history = new ArrayList<TreePath>();
    /**
     * The actual position in the history; points to the last visited element.
     */
    int historyIndex = -1;
    /**
     * special flag for history: if this is <CODE>true</CODE>, we're in a
     * history navigation, and must not update the list
     */
    boolean inHistoryNav = false;
    final TypeSearchAgainAction searchForTypeItem = new TypeSearchAgainAction(this);

    /**
     * Only elements matching this filter become visible in the tree.
     */
    private Predicate<? super DbObject<?>> filter = Predicate.ALWAYS_TRUE;

    /**
     * Creates a new instance of DocumentTreePanel
     *
     * @param cache If true, the tree is cached.
     */
    public DocumentTreePanel(final boolean cache) {
        super(new BorderLayout());

        cacheEnabled = cache;

        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        add(splitPane, BorderLayout.CENTER);
        treeModel = new DefaultTreeModel(emptyRoot);

        tree = new JTree(treeModel);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // In large-model mode the tree UI caches less per-row data, which helps drawings with many
        // entities.
        tree.setLargeModel(true);
        tree.setMinimumSize(new Dimension(100, 100));

        detailPanel = new PickTablePanel();
        detailPanel.addListener(new ObjectRevealListener(this));
        splitPane.setTopComponent(new JScrollPane(tree));
        splitPane.setBottomComponent(detailPanel);
        // Extra height is split equally between the tree and the detail panel.
        splitPane.setResizeWeight(0.5);

        tree.addTreeSelectionListener(new SelectionListener(this));
        // Both navigation actions stay disabled until the history holds more than one entry.
        forwardAction.setEnabled(false);
        backwardAction.setEnabled(false);

        final JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new SearchHandleAction(this, "miSearchForHandle"));
        searchLineAction = new SearchTitleAction(this, "miSearchForLine");
        popupMenu.add(searchLineAction);
        popupMenu.addSeparator();
        searchMenu = new Menu("menuSearchForType");
        popupMenu.add(searchMenu);
        popupMenu.add(searchForTypeItem);
        tree.addMouseListener(new MouseDispatcher(new TreePopupMenuTool(this, popupMenu)));
    }

    /**
     * Fills a {@code Map} from document-specific keys to entities.
     *
     * @param target   The target map.
     * @param start    The starting node.
     * @param ckey     The document-specific key.
     */
    static void fillKeyMap(final Map<String, DbObject<?>> target, final ViewNode start, final String ckey) {
        final DbObject<?> header = start.getObjects();
        // The key is the index followed by ckey, e.g. index 42 with ckey "A" gives "42A"; a later
        // node with the same key replaces the earlier one.
        if (header != null)
            target.put(String.format("%d%s", header.getLineNumber(), ckey), header);

        final int cc = start.getChildCount();
        for (int i = 0; i < cc; i++)
            fillKeyMap(target, (ViewNode) start.getChildAt(i), ckey);
    }

    /**
     * Determines the index where a new {@code key} should be inserted
     * into an existing sorted array {@code keys}.
     *
     * @param keys The sorted array.
     * @param key  The key you want to insert.
     * @return The index for inserting the new key.
     */
    static int findInsertIndex(final String[] keys, final String key) {
        // A negative result encodes -(insertion point) - 1. For keys ["a", "c"]: "b" gives -2, so
        // 1; "d" gives -3, so 2, clamped to 1.
        int idx = Arrays.binarySearch(keys, key);
        if (idx < 0)
            idx = -idx - 1;
        // Past-the-end positions are clamped to the last index; an empty array therefore yields
        // -1.
        if (idx == keys.length)
            --idx;

        return idx;
    }

    /**
     * Determines the index where a new {@code key} should be inserted
     * into an existing sorted vector {@code keys}.
     *
     * @param keys The sorted vector.
     * @param key  The key you want to insert.
     * @return The index for inserting the new key.
     */
    static int findVectorIndex(final Vector<HandleItem> keys, final String key) {
        // Same clamping as findInsertIndex; the vector must be sorted by Handle's natural order.
        int idx = Collections.binarySearch(keys, new HandleItem(new Handle(key)));
        if (idx < 0)
            idx = -idx - 1;
        if (idx == keys.size())
            --idx;

        return idx;
    }

    /**
     * Finds the next node after the current selection in the tree that
     * matches a condition.
     *
     * @param condition The condition to test.
     * @return The found node, or <code>null</code>
     */
    TreeNode findNode(final Predicate<TreeNode> condition) {
        final TreePath selectedPath = tree.getSelectionPath();
        final TreeNode startingPoint = selectedPath != null
                ? (TreeNode) selectedPath.getLastPathComponent()
                : null;

        // Searches after the current selection first, then wraps once to search from the start.
        TreeNode result = de.torrino.gimmicks.swing.TreeTraversal.findNode(treeModel, startingPoint, condition);
        if (selectedPath != null && result == null)
            result = de.torrino.gimmicks.swing.TreeTraversal.findNode(treeModel, null, condition);

        return result;
    }

    /**
     * Selects an entity in the tree.
     *
     * @param header The entity header.
     */
    public void select(final DbObject<?> header) {
        final ViewNode node = nodesByEntity.get(header);

        // An entity without a node clears the selection instead of keeping the old one.
        if (node == null)
            tree.setSelectionPath(null);
        else {
            final TreePath newSelection = new TreePath(treeModel.getPathToRoot(node));
            // Scroll first, so the new selection is visible when selection listeners run.
            tree.scrollPathToVisible(newSelection);
            tree.setSelectionPath(newSelection);
        }
    }

    /**
     * Displays the content of a node path in the {@link #detailPanel},
     * and records it in the history.
     *
     * @param path The path to show.
     */
    void showPath(final TreePath path) {
        if (path != null) {
            final ViewNode node = (ViewNode) path.getLastPathComponent();
            // Nodes without a header clear the details, and listeners are told that nothing is
            // selected.
            if (node != null && node.getHeader() != null) {
                detailPanel.setData(node.getDrawing(), node.getHeader(), node.getResources(), node.getTable(), null);
                notifyListeners(node.getObjects());
            } else {
                detailPanel.clear();
                notifyListeners(null);
            }

            // History navigation reuses the existing entries and must not add to them. Example:
            // with history [A, B, C] at index 0, selecting D gives [A, D] at index 1.
            if (!inHistoryNav) {
                // old forward navigation entries are obsolete if you select a new
                // item from the tree
                while (historyIndex < history.size() - 1)
                    history.remove(history.size() - 1);

                history.add(path);
                historyIndex = history.size() - 1;
            }
        } else {
            // A null path empties the whole history.
            notifyListeners(null);
            history.clear();
            historyIndex = -1;
        }

        // Back needs an earlier entry; forward needs a later one.
        backwardAction.setEnabled(historyIndex > 0);
        forwardAction.setEnabled(historyIndex < history.size() - 1);
    }

    /**
     * Sends events to listeners if an object has been selected.
     *
     * @param header The selected header.
     */
    private void notifyListeners(final DbObject<?> header) {
        // Listeners are called in the order they were added, once for each time they were added.
        for (final ObjectSelectionListener l : listeners)
            l.objectSelected(header);
    }

    /**
     * Adds a listener that will receive events about the currently
     * selected element in the tree.
     *
     * @param listener The listener to add.
     */
    public void addListener(final ObjectSelectionListener listener) {
        listeners.add(listener);
    }

    public void setSource(final ItemManager itemManager) {
        // Moves the registration to the new source; a null source only unregisters.
        if (source != null)
            source.removeListener(this);

        source = itemManager;

        if (source != null)
            source.addListener(this);
    }

    @Override
    public void onItemChanged(final ClearEvent e) {
        // The refresh runs later on the Swing event thread, never inside the notifying call.
        SwingUtilities.invokeLater(new RefreshSelectionTask(this));
    }

    @Override
    public void onChange() {
        SwingUtilities.invokeLater(new UpdateSelectionTask(this));
    }

    /**
     * Returns an action to navigate backward within the visited tree nodes.
     *
     * @return The backward action.
     */
    public Action getBackwardAction() {
        return backwardAction;
    }

    /**
     * Returns an action to navigate forward within the tree.
     * After a backward navigation, the forward action becomes
     * active, and will go until the end of the tree history
     * list.
     *
     * @return The forward action.
     */
    public Action getForwardAction() {
        return forwardAction;
    }

    /**
     * Sets the entities for this panel, and refreshes the tree accordingly.
     *
     * @param documents The new documents to display.
     */
    public void setEntities(final Document... documents) {
        // The caches belong to the old tree and would no longer match the new one.
        if (cacheEnabled) {
            cachedLabels = null;
            cachedKeys = null;
            keyMap = null;
        }

        final RootNode rootNode = new RootNode(this, filter, documents);
        // The new root must be in the model before indexRoot and updateSearchMenu, which read it
        // from there.
        treeModel.setRoot(rootNode);
        indexRoot(rootNode);
        updateSearchMenu();

        // Old history paths point into the replaced tree.
        history.clear();
        historyIndex = -1;

        // The line search is enabled only if at least one document is DXF; with no documents it is
        // disabled.
        boolean dxf = false;
        for (final Document document : documents)
            if (document.getFormat() == FileFormat.Dxf) {
                dxf = true;
                break;
            }
        searchLineAction.setEnabled(dxf);

        // The root is hidden, so row 0 is the first file node.
        tree.expandRow(0);
    }

    /**
     * Adds the labels of all headers in the tree to the "search for type" menu.
     */
    private void updateSearchMenu() {
        searchMenu.removeAll();

        // Only called after setEntities has installed a RootNode; the initial empty root is not a
        // RootNode.
        final RootNode root = (RootNode) treeModel.getRoot();
        if (root != null && !root.children.isEmpty()) {
            // The TreeSet removes duplicate labels and sorts them, so each menu entry appears
            // once, in alphabetical order.
            final Set<String> names = new TreeSet<String>();
            for (final Iterator i = root.children.iterator(); i.hasNext();) {
                FileNode fn = (FileNode) i.next();
                DocumentTreePanel.collectNames(fn, names);
            }

            for (final String name : names)
                searchMenu.add(new FindTypeAction(this, name));
        }
    }

    /**
     * Adds the names of the headers that are part of a view node,
     * and its children, to a set.
     *
     * @param viewNode The top view node.
     * @param names    The set to add the items to.
     */
    private static void collectNames(final ViewNode viewNode, final Set<String> names) {
        final DbObject<?> header = viewNode.getObjects();
        if (header != null)
            names.add(header.getTypeName());
        if (viewNode.getAllowsChildren()) {
            Enumeration e = viewNode.children();
            while (e.hasMoreElements()) {
                Object child = e.nextElement();
                // Children that are not ViewNodes are skipped together with their subtrees.
                if (child instanceof ViewNode)
                    DocumentTreePanel.collectNames((ViewNode)child, names);
            }
        }
    }

    /**
     * Fills {@link #nodesByEntity} from the file nodes below the root node.
     *
     * @param rootNode The root node.
     */
    private void indexRoot(final RootNode rootNode) {
        // Cleared first, so no entities from the previous tree remain.
        nodesByEntity.clear();

        for (final Object child : Collections2.toList(rootNode.children()))
            indexNode((FileNode) child);
    }

    /**
     * Fills {@link #nodesByEntity}
     *
     * @param node The view node to examine.
     */
    private void indexNode(final ViewNode node) {
        final NodeCollector nc = node.getHeader();
        // Headers that are not DbObjects are not indexed; an entity shown by several nodes maps to
        // the last one visited.
        if (nc != null && nc instanceof DbObject) // may be null
            nodesByEntity.put((DbObject<?>) nc, node);

        if (node.getAllowsChildren()) {
            final Enumeration children = node.children();
            while (children.hasMoreElements())
                indexNode((ViewNode) children.nextElement());
        }
    }

    /**
     * Sets the general tree table background color.
     *
     * @param color The new tree base color.
     */
    public void setTreeColor(final Color color) {
        detailPanel.setColorScheme(ColorCache.fromColor(color));
    }

}
