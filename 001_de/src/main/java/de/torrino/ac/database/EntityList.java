package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import de.torrino.autocad.BackReferenceLostError;
import de.torrino.autocad.Document;
import unnamed.CachedList;
import unnamed.Collections2;
import unnamed.ValueSupplier;

/**
 * A list of entities.
 *
 * <p>This list supports event listener (cf. {@link ObjectSetListener}).</p>
 */
public class EntityList<T extends DbObject<?>> implements ObjectSet<T> {

    /** The underlying document. */
    private final ValueSupplier<Document> owner;

    /** The protected list of items. */
    protected List<T> items;

    /** The map of listeners. */
    private final Map<Object, Collection<ObjectSetListener<? super T>>> listeners = new HashMap<>();

    /**
     * Creates a new list.
     *
     * @param context the context
     * @param itemList the item list
     */
    protected EntityList(Document context, List<T> itemList) {
        this.owner = context.getEventSource();
        // Items are always held in a CachedList; a list passed in that already is one is used as
        // is, not copied.
        this.items = itemList instanceof CachedList ? itemList : new CachedList<>(itemList);
    }

    /** Creates a new entity list. */
    public EntityList(Document context) {
        // Without a capacity a LinkedList backs the list; with one, an ArrayList.
        this(context, new LinkedList<T>());
    }

    /** Creates a new entity list with the given capacity. */
    public EntityList(Document context, int capacity) {
        this(context, new ArrayList<T>(capacity));
    }

    /** The copy constructor. */
    @SuppressWarnings("unchecked")
    public EntityList(EntityList<T> other, CopyContext cc) {
        // Each item is copied through the copy context and added via addItem, so the document check
        // runs and an added event fires per item.
        this(cc.getDocument(), other.items.size());
        for (T e : other.items) {
            addItem((T) e.cloneFor(cc));
        }
    }

    /** Returns the underlying document (if still available). */
    public Document getContext() {
        Document context = owner.get();
        // The document is only held through a supplier; once it is gone, every operation needing
        // it fails with this error.
        if (context == null) throw new BackReferenceLostError();
        return context;
    }

    @Override
    public List<T> getItems() {
        return Collections.unmodifiableList(items);
    }

    /**
     * Adds an item to the list (cf. {@link ObjectSet}.
     *
     * @param item the item
     */
    @Override
    public void add(T item) {
        addItem(item);
    }

    /**
     * Adds an item to the list without check for duplicates.
     */
    protected void addItem(T item) {
        // Items from another document are rejected before anything changes; duplicates are not
        // checked.
        DbObjectBase.checkSameDocument(getContext(), item);
        items.add(item);
        fireAdded(item);
    }

    /**
     * Removes an item (cf. {@link #removeItem(DbObject)}).
     */
    public boolean remove(T item) {
        return removeItem(item);
    }

    /**
     * Removes an item.
     *
     * @param item the item.
     * @return <code>true</code> if that item was in the list
     */
    protected boolean removeItem(T item) {
        boolean result = items.remove(item);
        if (result) {
            fireRemoved(item);
        }
        return result;
    }

    protected void replace(T oldItem, T newItem) {
        int index = items.indexOf(oldItem);
        // An item that is not present is appended and reported as added, not as replaced.
        if (index < 0) {
            addItem(newItem);
        } else {
            items.set(index, newItem);
            fireReplaced(oldItem, newItem);
        }
    }

    @Override
    public void addListener(ObjectSetListener<? super T> listener) {
        synchronized (listeners) {
            Collection<ObjectSetListener<? super T>> l = this.listeners.get(listener.getKey());
            if (l == null) {
                // Listeners are grouped by their key, so removeListenersFor can drop a whole group
                // at once.
                this.listeners.put(listener.getKey(), l = Collections2.<ObjectSetListener<? super T>>synchronizedCollection(new LinkedList<ObjectSetListener<? super T>>()));
            }
            l.add(listener);
        }
    }

    @Override
    public boolean removeListener(ObjectSetListener<? super T> listener) {
        synchronized (listeners) {
            Collection<ObjectSetListener<? super T>> l = this.listeners.get(listener.getKey());
            if (l != null) {
                boolean result = l.remove(listener);
                // Empty groups are dropped, so removeListenersFor reports only keys that still
                // have listeners.
                if (result && l.isEmpty()) {
                    this.listeners.remove(listener.getKey());
                }
                return result;
            }
        }
        return false;
    }

    /**
     * Removes all listeners that match the specified key.
     *
     * @param key the key
     * @return <code>true</code> if there were listeners for that key
     */
    public boolean removeListenersFor(Object key) {
        synchronized (listeners) {
            return listeners.remove(key) != null;
        }
    }

    protected void fireAdded(T item) {
        Collection<Collection<ObjectSetListener<? super T>>> temp;
        synchronized (listeners) {
            // The groups are copied under the lock and listeners called outside it, so no listener
            // runs while the map lock is held.
            temp = new ArrayList<>(listeners.values());
        }
        for (Collection<ObjectSetListener<? super T>> llist : temp) {
            for (ObjectSetListener<? super T> l : llist) {
                l.onAdded(this, item);
            }
        }
    }

    protected void fireRemoved(T item) {
        Collection<Collection<ObjectSetListener<? super T>>> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners.values());
        }
        for (Collection<ObjectSetListener<? super T>> llist : temp) {
            for (ObjectSetListener<? super T> l : llist) {
                l.onRemoved(this, item);
            }
        }
    }

    protected void fireReplaced(T oldItem, T newItem) {
        Collection<Collection<ObjectSetListener<? super T>>> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners.values());
        }
        for (Collection<ObjectSetListener<? super T>> llist : temp) {
            for (ObjectSetListener<? super T> l : llist) {
                l.onReplaced(this, oldItem, newItem);
            }
        }
    }

    /** Activates this list, i.e. the document is registered as listener. */
    void activate() {
        // The document itself is registered as the list listener; items are activated from a
        // snapshot, so changes to the list during activation leave the loop intact.
        addListener(getContext());
        for (DbObject dbo : new ArrayList<>(items)) {
            dbo.activate();
        }
    }

    /** Deactivates this list, i.e. the document is removed as listener. */
    void deactivate() {
        removeListener(getContext());
        for (DbObject dbo : items) {
            dbo.deactivate();
        }
    }

    /** Whether the list holds the given item. */
    public boolean contains(Object item) {
        return items.contains(item);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** Assigns all handles. */
    public void assignAllHandles() {
        assignHandles(this);
    }

    /** Ensures a capacity for this entity list. */
    void ensureCapacity(int capacity) {
        // A non-empty LinkedList is left as is; only an empty list is swapped for an ArrayList.
        if (items.size() >= capacity) return;
        if (items instanceof ArrayList) {
            ((ArrayList<T>)items).ensureCapacity(capacity);
        } else if (items.isEmpty()) {
            // Convert the item list
            items = new ArrayList<>(capacity);
        }
    }

    /** Assigns handles. */
    public static void assignHandles(Iterable<? extends DbObject<?>> objects) {
        // The existing handle values are sorted and reassigned in list order, so the same values
        // end up ascending along the list: handles 7, 3, 5 become 3, 5, 7.
        List<Handle> handles = Collections2.transform(objects, DbObject.HANDLE_EXTRACTOR);
        List<Long> values = Collections2.transform(new ArrayList<Long>(handles.size()), handles, new HandleExtractor());
        Collections.sort(values);
        int i = 0;
        for (Handle h : handles) {
            h.setValue(values.get(i++));
        }
    }

}
