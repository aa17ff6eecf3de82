package de.torrino.ac.view.swing;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import unnamed.LayoutFlag;
import unnamed.ItemManager;
import unnamed.ClearListener;
import unnamed.ClearEvent;
import unnamed.CachedCollection;
import unnamed.SortPair;

/**
 * Panel listing the entity types of the current document for selection
 */
public class SelectionPanel extends JPanel
        implements ClearListener {
    static {
        // Runs once when the class loads, so the bundle is registered before any instance is
        // built.
        de.torrino.i18n.I18n.addResourceBundle("de.torrino.ac.view.swing.SwingBasicResourceBundle");
    }

    /**
     * Creates a new instance
     */
    public SelectionPanel() {
        super(new BorderLayout());

        this.listModel = new DefaultListModel<>();
        this.list = new JList<>(this.listModel);
        // Several entity types can be chosen at once, including non-adjacent ones.
        this.list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        final JScrollPane scrollPane = new JScrollPane(this.list);
        add(scrollPane, BorderLayout.CENTER);

        this.list.addListSelectionListener(new SelectionChangeHandler(this));

        this.addComponentListener(new VisibilityHandler(this));
    }

    /**
     * Adds a listener
     *
     * @param listener The new listener
     */
    public void addListener(final TypeSelectionListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Sets the model displaying the CAD document
     *
     * @param source the new model
     */
    public void setSource(final ItemManager source) {
        // Detach from the previous source so it no longer calls back into this panel.
        if (this.source != null) {
            this.source.removeListener(this);
        }
        this.source = source;
        if (source != null) {
            source.addListener(this);
            // Refresh right away from the new source. With a null source the queued refresh finds
            // no source and leaves the list as it is.
            onItemChanged(source.getSelected());
        } else {
            onItemChanged(null);
        }
    }

    /**
     * Called when a new element was selected
     *
     * @param event type of selection
     */
    @Override
    public void onItemChanged(final ClearEvent event) {
        // The event itself is ignored. The refresh runs later on the Swing event thread, and each
        // call queues its own refresh.
        SwingUtilities.invokeLater(new RefreshTask(this));
    }

    /**
     * Notifies all listeners
     */
    final void notifyListeners() {
        // Skip building the selection map when nobody listens.
        if (this.listeners.isEmpty()) {
            return;
        }
        // One unmodifiable map is shared by all listeners, so no listener can change what the
        // others receive.
        final Map<de.torrino.ac.database.EntityType, Boolean> selection = Collections.unmodifiableMap(getSelection());
        for (final TypeSelectionListener listener : this.listeners) {
            listener.onSelectionChanged(selection);
        }
    }

    /**
     * Called when something in the model changed
     */
    @Override
    public void onChange() {
        // Ignored
    }

    /**
     * Returns a map from element types to selection status
     *
     * @return the map
     */
    public Map<de.torrino.ac.database.EntityType, Boolean> getSelection() {
        // Keys are kept in EntityType's natural order. The index i lines up with the list index
        // because the model array is read in display order.
        final Map<de.torrino.ac.database.EntityType, Boolean> selection = new TreeMap<>();
        final Object[] elements = this.listModel.toArray();
        for (int i = 0; i < elements.length; i++) {
            selection.put((de.torrino.ac.database.EntityType) elements[i], this.list.isSelectedIndex(i));
        }
        return selection;
    }

    /**
     * Returns the entity types of all items in the given data and their children.
     *
     * @param data the object
     * @return all values to check for selection
     */
    static Set<de.torrino.ac.database.EntityType> collectItems(final Iterable<? extends SortPair<de.torrino.autocad.Document, ? extends LayoutFlag<?>>> data) {
        // Sorted and free of duplicates. This order becomes the display order in RefreshTask.
        final Set<de.torrino.ac.database.EntityType> result = new TreeSet<>();
        for (final SortPair<de.torrino.autocad.Document, ? extends LayoutFlag<?>> single : data) {
            // Each top-level pair gets a fresh name set, so a block seen under one pair is still
            // walked under another.
            collectItemsRecursive(result, single.second, new HashSet<>());
        }
        return result;
    }

    /**
     * Adds an object and all its children to a collection.
     *
     * @param dest        the destination collection
     * @param source      the object
     * @param found_names names of components that have already been found
     */
    private static void collectItemsRecursive(final Set<de.torrino.ac.database.EntityType> dest, final LayoutFlag<?> source, final Set<String> found_names) {
        final Object itemO = source.getValue();
        if (itemO != null && itemO instanceof de.torrino.ac.database.AcadEntity) {
            final de.torrino.ac.database.AcadEntity item = (de.torrino.ac.database.AcadEntity) itemO;
            final de.torrino.ac.database.EntityType itemType = item.getEntityType();
            if (itemType != null) {
                dest.add(itemType);
                // A block name already seen stops the descent, which ends cycles between blocks
                // and repeated walks of shared blocks. The block's type is added first either way.
                // Blocks with a null name are always descended.
                if (itemType == de.torrino.ac.database.EntityTypes.BLOCK) {
                    final String name = ((de.torrino.ac.database.Block) item).getBlockName();
                    if (name != null) {
                        if (found_names.contains(name)) {
                            return;
                        } else {
                            found_names.add(name);
                        }
                    }
                }
            }
        }
        // Non-entity values and null types still have their children walked.
        final Iterable<? extends LayoutFlag<?>> children = source.getChildren();
        if (children != null) {
            for (final LayoutFlag<?> lf : children) {
                collectItemsRecursive(dest, lf, found_names);
            }
        }
    }

    /**
     * Package-private so the handlers and RefreshTask can read it.
     */
    ItemManager source;
    /**
     * Entity type list widget
     */
    final JList<de.torrino.ac.database.EntityType> list;
    /**
     * List model for the widget
     */
    final DefaultListModel<de.torrino.ac.database.EntityType> listModel;
    /**
     * Map from entity type to selected flag
     */
    final Map<de.torrino.ac.database.EntityType, Boolean> savedSelection = new TreeMap<>();

    private final Collection<TypeSelectionListener> listeners = new CachedCollection<>(new LinkedList<TypeSelectionListener>());
}
