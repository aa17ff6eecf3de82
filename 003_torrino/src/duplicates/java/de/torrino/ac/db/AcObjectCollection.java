package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.ac.ModelBackReferenceLostRuntimeException;
import de.torrino.annotation.NotNull;
import de.torrino.generics.SynchronizedList;
import de.torrino.generics.Types;
import de.torrino.generics.util.IReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base class for entity and record collection classes.
 * Provides with a mutable list of certain items with a type parameter
 *
 * @param <T> the element type for this collection
 */
public class AcObjectCollection<T extends AcHandledObject<?>> implements AcObjectSet<T> {

    /**
     * Only a reference to the drawing is held; getDrawing() throws once it no longer yields one.
     */
    @NotNull
    private final transient IReference<Drawing> drawingRef;
    @NotNull
    protected List<T> objects;

    @NotNull
    private final Map<Object, Collection<AcObjectCollectionListener<? super T>>> listenersByMarker = new HashMap<>();

    protected AcObjectCollection(@NotNull Drawing drawing, @NotNull List<T> objects) {
        this.drawingRef = drawing.getDrawingBackReference();
        // A list that is already a SynchronizedList is used as is, so it is not wrapped twice; any
        // other list is wrapped on construction.
        if (objects instanceof SynchronizedList) {
            this.objects = objects;
        } else {
            this.objects = new SynchronizedList<>(objects);
        }
    }

    /**
     * Object constructor.
     *
     * @param drawing the drawing
     */
    public AcObjectCollection(@NotNull Drawing drawing) {
        this(drawing, new LinkedList<>());
    }

    /**
     * Object constructor with initial expected capacity.
     *
     * @param drawing     the drawing
     * @param numEntities the expected number of entities
     */
    public AcObjectCollection(@NotNull Drawing drawing, int numEntities) {
        // The ArrayList is presized to numEntities. The default constructor uses a LinkedList
        // instead.
        this(drawing, new ArrayList<>(numEntities));
    }

    /**
     * Clone constructor.
     * This constructor creates a clone of another {@link AcObjectCollection}, using for the objects
     * also the {@link AcHandledObject#getClone()} method
     *
     * @param prototype the {@link AcObjectCollection} to copy
     */
    @SuppressWarnings("unchecked")
    public AcObjectCollection(@NotNull AcObjectCollection<T> prototype) {
        // No listener can be registered yet, so the added events from addObjectInternally reach
        // nobody. The clones belong to the prototype's drawing.
        this(prototype.getDrawing(), prototype.objects.size());

        for (final AcHandledObject handledObject: prototype.objects) {
            addObjectInternally((T)handledObject.getClone());
        }
    }

    /**
     * Deep clone constructor.
     * This constructor creates a so-called deep clone of another {@link AcObjectCollection}, using for the objects
     * also the {@link AcHandledObject#getDeepClone(CloneContext)} method
     *
     * @param prototype    the {@link AcObjectCollection} to copy
     * @param cloneContext the object mapping context
     */
    @SuppressWarnings("unchecked")
    public AcObjectCollection(@NotNull AcObjectCollection<T> prototype, @NotNull CloneContext cloneContext) {
        // The copies belong to the context's target drawing, and addObjectInternally checks each
        // deep clone against it.
        this(cloneContext.getTargetDrawing(), prototype.objects.size());

        for (final AcHandledObject handledObject: prototype.objects) {
            addObjectInternally((T)handledObject.getDeepClone(cloneContext));
        }
    }

    /**
     * Returns the drawing this collection belongs to.
     *
     * @return the drawing
     */
    @NotNull
    public Drawing getDrawing() {
        final Drawing rc = this.drawingRef.get();
        if (rc == null) {
            throw new ModelBackReferenceLostRuntimeException();
        }
        return rc;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public List<T> getObjects() {
        // This is a read-only view of the backing list, not a snapshot, so later additions and
        // removals show through it.
        return Collections.unmodifiableList(objects);
    }

    @Override
    public void addObject(@NotNull final T object) {
        addObjectInternally(object);
    }

    protected void addObjectInternally(@NotNull final T object) {
        // The drawing check runs before the list is changed or any listener is told.
        AcFileObject.checkSameDrawing(getDrawing(), object);

        // Duplicates are not rejected here; addObjectIfNecessary is the variant that checks first.
        objects.add(object);
        fireObjectAdded(object);
    }

    @Override
    public boolean removeObject(@NotNull final T object) {
        return removeObjectInternally(object);
    }

    protected boolean removeObjectInternally(@NotNull final T object) {
        // Only the first equal element is removed, and the event fires only if one was actually
        // removed.
        boolean rc = objects.remove(object);
        if (rc) {
            fireObjectRemoved(object);
        }
        return rc;
    }

    /**
     * Adds an entity into the collection, if the entity is not already contained there.
     *
     * @param object the object to check and add, if necessary
     * @return {@code true} if and only if the object was really added
     */
    protected boolean addObjectIfNecessary(@NotNull final T object) {
        // This is a linear equals-based search, so each call costs O(size).
        final int i = objects.indexOf(object);
        if (i < 0) {
            addObjectInternally(object);
            return true;
        }
        return false;
    }

    /**
     * Replaces one object with another object instance, sending the corresponding event.
     * If the old object is not contained, the new object is just added.
     *
     * @param oldObject the object to replace
     * @param newObject the new object
     */
    protected void replaceObjectInternally(@NotNull final T oldObject, @NotNull final T newObject) {
        // If oldObject is absent, listeners get objectAdded for newObject rather than
        // objectReplaced.
        final int index = objects.indexOf(oldObject);
        if (index < 0) {
            // old object not found? Just add the new one then
            addObjectInternally(newObject);
        } else {
            objects.set(index, newObject);
            fireObjectReplaced(oldObject, newObject);
        }
    }

    /**
     * The move fires no events. The index must be valid; for example, [a, b, c] with index 0
     * becomes [b, c, a].
     */
    void moveToEnd(final int objectIndex) {
        T object = objects.remove(objectIndex);
        objects.add(object);
    }

    @Override
    public void addObjectCollectionListener(@NotNull AcObjectCollectionListener<? super T> listener) {
        Collection<AcObjectCollectionListener<? super T>> listeners;
        // Listeners are grouped by marker. Adding the same listener twice makes it notified twice.
        synchronized (listenersByMarker) {
            listeners = listenersByMarker.get(listener.getMarker());
            if (listeners == null) {
                listeners = Types.synchronizedCollection(new LinkedList<>());
                listenersByMarker.put(listener.getMarker(), listeners);
            }
            listeners.add(listener);
        }
    }

    @Override
    public boolean removeObjectCollectionListener(@NotNull final AcObjectCollectionListener<? super T> listener) {
        synchronized (listenersByMarker) {
            Collection<AcObjectCollectionListener<? super T>> listeners = listenersByMarker.get(listener.getMarker());
            if (listeners == null) {
                // no problem - just do nothing
                return false;
            } else {
                boolean rc = listeners.remove(listener);
                // An empty marker bucket is dropped, so clear() can tell from isEmpty() that there
                // are no listeners.
                if (rc && listeners.isEmpty()) {
                    listenersByMarker.remove(listener.getMarker());
                }
                return rc;
            }
        }
    }

    @Override
    public boolean removeObjectCollectionListenerByMarker(@NotNull final Object marker) {
        synchronized (listenersByMarker) {
            // This drops every listener registered under the marker in one step.
            return listenersByMarker.remove(marker) != null;
        }
    }

    protected void fireObjectAdded(@NotNull final T object) {
        Collection<Collection<AcObjectCollectionListener<? super T>>> tempListeners;
        synchronized (listenersByMarker) {
            // The buckets are copied under the lock so listeners run without holding it and can
            // register or unregister while being notified.
            tempListeners = new ArrayList<>(listenersByMarker.values());
        }
        for (Collection<AcObjectCollectionListener<? super T>> listeners: tempListeners) {
            for (AcObjectCollectionListener<? super T> l: new ArrayList<>(listeners)) {
                l.objectAdded(this, object);
            }
        }
    }

    protected void fireObjectRemoved(@NotNull final T object) {
        Collection<Collection<AcObjectCollectionListener<? super T>>> tempListeners;
        synchronized (listenersByMarker) {
            tempListeners = new ArrayList<>(listenersByMarker.values());
        }
        for (Collection<AcObjectCollectionListener<? super T>> listeners: tempListeners) {
            for (AcObjectCollectionListener<? super T> l: new ArrayList<>(listeners)) {
                l.objectRemoved(this, object);
            }
        }
    }

    protected void fireObjectReplaced(@NotNull final T oldObject, @NotNull final T newObject) {
        Collection<Collection<AcObjectCollectionListener<? super T>>> tempListeners;
        synchronized (listenersByMarker) {
            tempListeners = new ArrayList<>(listenersByMarker.values());
        }
        for (Collection<AcObjectCollectionListener<? super T>> listeners: tempListeners) {
            for (AcObjectCollectionListener<? super T> l: new ArrayList<>(listeners)) {
                l.objectReplaced(this, oldObject, newObject);
            }
        }
    }

    /**
     * Removes all objects from this collection.
     * If listeners are registered, they are informed about each removed object.
     */
    @Override
    public void clear() {
        boolean skipEvents;
        synchronized (listenersByMarker) {
            // With no listeners, the list is cleared without copying it first.
            skipEvents = listenersByMarker.isEmpty();
        }
        if (skipEvents) {
            objects.clear();
        } else {
            // The copy keeps the removed objects so each can be announced after the list is
            // already empty, in former list order.
            List<T> oldObjects = new ArrayList<>(objects);
            objects.clear();
            for (T o: oldObjects) {
                fireObjectRemoved(o);
            }
        }
    }

    void attach() {
        // The drawing itself listens to this collection. Activation iterates a copy, so the list
        // may change while objects are activated.
        addObjectCollectionListener(getDrawing());
        for (T object: new ArrayList<>(objects)) {
            object.activate();
        }
    }

    void detach() {
        // This removes only the drawing's own listener instance, not other listeners sharing its
        // marker.
        removeObjectCollectionListener(getDrawing());
        for (T entity: objects) {
            entity.deactivate();
        }
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public Iterator<T> iterator() {
        // This iterates the backing list, not the read-only view, so removing through it fires no
        // events.
        return objects.iterator();
    }

    /**
     * Returns the number of elements.
     *
     * @return the number of elements
     * @see List#size()
     */
    @Override
    public int size() {
        return objects.size();
    }

    @Override
    public void addAll(@NotNull final Iterable<? extends T> objectsToAdd) {
        for (T object : objectsToAdd) {
            // Each object goes through addObject, so each is checked and announced separately.
            // Duplicates are not filtered.
            addObject(object);
        }
    }

    /**
     * Returns if the list is empty.
     *
     * @return {@code true} if and only if the list has no elements
     */
    @Override
    public boolean isEmpty() {
        return objects.isEmpty();
    }

    /**
     * Reorders the handles of the objects of this collection in a sorted way.
     *
     * @see #orderHandles(Iterable)
     */
    @Override
    public void orderHandles() {
        orderHandles(this);
    }

    void ensureCapacity(int numEntities) {
        // The capacity never shrinks; nothing happens once the size already reaches numEntities.
        if (objects.size() >= numEntities) {
            return;
        }
        if (objects instanceof ArrayList) {
            ((ArrayList)objects).ensureCapacity(numEntities);
        } else if (objects.isEmpty()) {
            objects = new SynchronizedList<>(new ArrayList<>(numEntities));
        }

    }

    /**
     * Reorders the handles in a sorted way.
     * This method extracts the handles from all objects contained in {@code objects},
     * sorts their values, and sets then the sorted values to the handles in iteration order.
     *
     * @param objects the set of objects
     */
    public static void orderHandles(@NotNull final Iterable<? extends AcHandledObject<?>> objects) {
        // The handle values are redistributed, not renumbered. For example, handles with values 7,
        // 3, 5 in iteration order receive 3, 5, 7.
        final List<AcHandle> oldHandles = Types.map(objects, AcHandledObject.HANDLE_EXTRACTOR);
        final List<Long> newHandles = Types.map(new ArrayList<>(oldHandles.size()), oldHandles, AcHandle::getValue);
        Collections.sort(newHandles);

        // Both lists have the same size, so index walks the sorted values in step with the
        // handles.
        int index = 0;
        for (AcHandle h: oldHandles) {
            h.setValue(newHandles.get(index++));
        }
    }
}
