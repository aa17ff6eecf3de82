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
 * This is a collection of specific {@link AcObjectSet}.
 *
 */
public class AcObjectCollection<T extends AcHandledObject<?>> implements AcObjectSet<T> {

	/**
	 * Reference that may lose the drawing; getDrawing throws once it is gone.
	 */
	@NotNull private transient final IReference<Drawing> drawingRef;

	@NotNull protected List<T> objects;
	@NotNull private final Map<Object, Collection<AcObjectCollectionListener<? super T>>> listenersByMarker;

	/**
	 * Protected constructor.<br>
	 * Creates an object collection attached to the given drawing and with the given list of objects.<br>
	 * The list of objects are wrapped in a "synchronized list" unless it is already a {@link SynchronizedList}.<br>
	 * <br>
	 * <b>Warning</b>:<br>
	 * <i>This class does not copy <code>objects</code>!</i>
	 *
	 * @param drawing the drawing this object set belongs to
	 * @param objects the list of objects
	 */
	protected AcObjectCollection(@NotNull final Drawing drawing, @NotNull final List<T> objects) {
		this.listenersByMarker = new HashMap<>();
		this.drawingRef = drawing.getDrawingBackReference();
		// The given list is not copied, so callers must not keep changing it directly.
		this.objects = objects instanceof SynchronizedList ? objects: new SynchronizedList<>(objects);
	}

	/**
	 * Constructor for a new empty collection.
	 */
	public AcObjectCollection(@NotNull final Drawing drawing) {
		this(drawing, new LinkedList<>());
	}

	/**
	 * Constructor for a new empty collection.
	 */
	public AcObjectCollection(@NotNull final Drawing drawing, final int initialCapacity) {
		this(drawing, new ArrayList<>(initialCapacity));
	}

	/**
	 * Clone constructor.<br>
	 * I promise to clone all objects of <code>source</code> and add it
	 * to me.
	 *
	 * @param source source
	 */
	public AcObjectCollection(@NotNull final AcObjectCollection<T> source) {
		this(source.getDrawing(), source.objects.size());
		for (final T srcObj: source.objects) {
			// Each source object is cloned and checked against this collection's drawing, which is
			// the source's drawing here.
			this.addObjectInternally((T) srcObj.getClone());
		}
	}

	/**
	 * Deep clone constructor.<br>
	 * I promise to clone all objects of <code>source</code> and add it
	 * to me.
	 *
	 * @param context clone context (including the drawing object for which to do the copy)
	 */
	public AcObjectCollection(@NotNull final AcObjectCollection<T> source, @NotNull final CloneContext context) {
		// Deep copies go into the target drawing of the context.
		this(context.getTargetDrawing(), source.objects.size());
		for (final T obj: source.objects) {
			this.addObjectInternally((T) obj.getDeepClone(context));
		}
	}

	/**
	 * Provide access to the drawing this object set collection is attached to.<p>
	 * This method may be used by all sub-collections of this collection to get
	 * access to the dictionary this collection belongs to.
	 *
	 * @return the drawing this collection is attached to
	 */
	@NotNull
	public Drawing getDrawing() {
		//noinspection ConstantConditions
		final Drawing drawing = drawingRef.get();
		if (drawing == null) {
			throw new ModelBackReferenceLostRuntimeException();
		}
		return drawing;
	}

	/**
	 * Get an read-only view of the objects of this object collection.
	 *
	 * @return a read-only view of the objects of this collection, never <code>null</code>
	 */
	@Override
	@NotNull
	public List<T> getObjects() {
		return Collections.unmodifiableList(objects);
	}

	/**
	 * Appends the specified object to this collection.
	 *
	 * @param object The object to be appended to this collection.
	 */
	@Override
	public void addObject(@NotNull final T object) {
		addObjectInternally(object);
	}

	/**
	 * Appends the specified object to this collection.
	 *
	 * @param object The object to be added.
	 */
	protected void addObjectInternally(@NotNull final T object) {
		// Rejects objects from another drawing before adding, so no event is fired for them.
		AcFileObject.checkSameDrawing(getDrawing(), object);
		objects.add(object);
		fireObjectAdded(object);
	}

	/**
	 * Removes an object from this collection if possible.
	 *
	 * @param object The object to remove from this collection.
	 * @return <code>true</code> if the object was removed,
	 * <code>false</code> otherwise
	 */
	@Override
	public boolean removeObject(@NotNull final T object) {
		return removeObjectInternally(object);
	}

	/**
	 * Removes an object from this collection if possible.
	 *
	 * @param object The object to remove from this collection.
	 * @return <code>true</code> if the object was removed,
	 * <code>false</code> otherwise
	 */
	protected boolean removeObjectInternally(@NotNull final T object) {
		// Removes only the first equal entry; the event fires only when something was removed.
		final boolean result = objects.remove(object);
		if (result) {
			fireObjectRemoved(object);
		}
		return result;
	}

	/**
	 * Adds an object to the end of this collection if it is not already contained.
	 *
	 * @param object The object to add.
	 * @return <code>true</code> if the object was added,
	 * <code>false</code> otherwise
	 */
	protected boolean addObjectIfNecessary(@NotNull final T object) {
		// Checks for an equal entry, so duplicates are not added twice.
		if (objects.indexOf(object) < 0) {
			addObjectInternally(object);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Replaces the object in this collection.
	 *
	 * @param oldObject object to replace
	 * @param newObject object to set
	 */
	protected void replaceObjectInternally(@NotNull final T oldObject, @NotNull final T newObject) {
		final int idx = objects.indexOf(oldObject);
		// If the old object is missing, the new one is appended and an add event fires instead of
		// a replace event.
		if (idx < 0) {
			addObjectInternally(newObject);
		} else {
			objects.set(idx, newObject);
			fireObjectReplaced(oldObject, newObject);
		}
	}

	/**
	 * This method moves the object at position <code>index</code> to the end
	 * of this list so that it is the last object.
	 *
	 * @param index index of the object to move to the end of this list.
	 * The given index must thus ensure a valid list index, otherwise an
	 * exception is thrown.
	 *
	 * @exception IndexOutOfBoundsException if the index is not a valid
	 * index of this list
	 */
	void moveToEnd(final int index) {
		// Fires no listener events, so listeners see no change of order.
		objects.add(objects.remove(index));
	}

	// Implementation of AcObjectSet
	@Override
	public void addObjectCollectionListener(@NotNull final AcObjectCollectionListener<? super T> listener) {
		synchronized (listenersByMarker) {
			// Listeners are grouped by their marker, so all listeners sharing one marker can be
			// removed at once.
			Collection<AcObjectCollectionListener<? super T>> listeners = listenersByMarker.get(listener.getMarker());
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
			final Collection<AcObjectCollectionListener<? super T>> listeners = listenersByMarker.get(listener.getMarker());
			if (listeners != null) {
				final boolean result = listeners.remove(listener);
				// Empty groups are dropped so that clear can tell whether any listeners are left.
				if (result && listeners.isEmpty()) {
					listenersByMarker.remove(listener.getMarker());
				}
				return result;
			} else {
				return false;
			}
		}
	}

	/**
	 * Remove all (listeners) with the given marker.<br>
	 * If a listener was added by {@link #addObjectCollectionListener(AcObjectCollectionListener)}, the marker is exactly
	 * the listener object. I.e. all listeners registered by an object collection listener are removed.
	 *
	 * @param marker the marker for which to remove all listeners
	 * @return <code>true</code> if any listeners were removed
	 */
	@Override
	public boolean removeObjectCollectionListenerByMarker(@NotNull final Object marker) {
		synchronized (listenersByMarker) {
			return listenersByMarker.remove(marker) != null;
		}
	}

	protected void fireObjectAdded(@NotNull final T object) {
		final Collection<Collection<AcObjectCollectionListener<? super T>>> listenerSets;
		synchronized (listenersByMarker) {
			// Events are sent outside the lock over a snapshot of the groups, so listeners may add
			// or remove listeners while being called.
			listenerSets = new ArrayList<>(listenersByMarker.values());
		}
		for (final Collection<AcObjectCollectionListener<? super T>> listeners : listenerSets) {
			for (final AcObjectCollectionListener<? super T> listener : new ArrayList<>(listeners)) {
				listener.objectAdded(this, object);
			}
		}
	}
	protected void fireObjectRemoved(@NotNull final T object) {
		final Collection<Collection<AcObjectCollectionListener<? super T>>> listenerSets;
		synchronized (listenersByMarker) {
			listenerSets = new ArrayList<>(listenersByMarker.values());
		}
		for (final Collection<AcObjectCollectionListener<? super T>> listeners : listenerSets) {
			for (final AcObjectCollectionListener<? super T> listener : new ArrayList<>(listeners)) {
				listener.objectRemoved(this, object);
			}
		}
	}
	protected void fireObjectReplaced(@NotNull final T oldObject, @NotNull final T newObject) {
		final Collection<Collection<AcObjectCollectionListener<? super T>>> listenerSets;
		synchronized (listenersByMarker) {
			listenerSets = new ArrayList<>(listenersByMarker.values());
		}
		for (final Collection<AcObjectCollectionListener<? super T>> listeners : listenerSets) {
			for (final AcObjectCollectionListener<? super T> listener : new ArrayList<>(listeners)) {
				listener.objectReplaced(this, oldObject, newObject);
			}
		}
	}
	@Override
	public void clear() {
		// do not create copy if no listeners are present
		final boolean hasListeners;
		// Without listeners no copy is made, as no remove events need to be sent.
		synchronized (listenersByMarker) {
			hasListeners = !listenersByMarker.isEmpty();
		}
		if (hasListeners) {
			// The copy is taken before clearing so each removed object can be reported after the
			// list is already empty.
			final List<T> removed = new ArrayList<>(objects);
			objects.clear();
			for (final T object: removed) {
				fireObjectRemoved(object);
			}
		} else {
			objects.clear();
		}
	}

	/**
	 * This method is called by the containing item (drawing, dictionary entry),
	 * if this object becomes part of the drawing.<br>
	 * This method at least registers the drawing as a listener.
	 */
	void attach() {
		final Drawing drawing = getDrawing();
		this.addObjectCollectionListener(drawing);
		// activate all objects, iterating over a copy as the list may change during activation
		for (final AcHandledObject<?> obj: new ArrayList<>(objects)) {
			obj.activate();
		}
	}

	/**
	 * This method is called by the containing item (drawing),
	 * if this object ceases to be part of the drawing.
	 */
	void detach() {
		final Drawing drawing = getDrawing();
		this.removeObjectCollectionListener(drawing);
		// Iterates the live list, unlike attach, so deactivation must not change this collection.
		for (final T object: objects) {
			object.deactivate();
		}
	}

	@Override
	public int size() {
		return objects.size();
	}

	@Override
	public void addAll(@NotNull final Iterable<? extends T> source) {
		for (final T object: source) {
			addObject(object);
		}
	}

	@Override
	public boolean isEmpty() {
		return objects.isEmpty();
	}

	@Override
	@NotNull
	public Iterator<T> iterator() {
		return objects.iterator();
	}

	/**
	 * Orders the handles of all objects in this collection.<br>
	 * This is important to ensure the "natural order" of objects as long as new objects are simply
	 * added to the end of this list by method {@link #addObject(AcHandledObject)}.
	 */
	@Override
	public void orderHandles() {
		orderHandles(this);
	}

	void ensureCapacity(final int numberObjects) {
		// Does nothing when the collection is already at least this large.
		if (objects.size() >= numberObjects) {
			return;
		}
		if (objects instanceof ArrayList) {
			((ArrayList<?>) objects).ensureCapacity(numberObjects);
		} else if (objects.isEmpty()) {
			// A linked list is only swapped for an array list while empty, so no objects are lost.
			// A non-empty linked list is left unchanged.
			objects = new SynchronizedList<>(new ArrayList<>(numberObjects));
		} // else: ignore
	}

	/**
	 * Orders the handles of the given objects.<br>
	 * This sorts the handles by value of the given objects with respect to the order of the
	 * given objects.<br>
	 * This is important to ensure the "natural order" for writing to DXF.
	 *
	 * @param objects objects whose handles to order
	 */
	public static void orderHandles(@NotNull final Iterable<? extends AcHandledObject<?>> objects) {
		// The sorted handle values are given back in list order. For example, handles 5, 2, 9 on
		// three objects become 2, 5, 9, so handles grow with position.
		final List<AcHandle> handles = Types.map(objects, AcHandledObject.HANDLE_EXTRACTOR);
		final List<Long> hValues = Types.map(new ArrayList<>(handles.size()), handles, AcHandle::getValue);
		Collections.sort(hValues);
		int index = 0;
		for (final AcHandle handle: handles) {
			handle.setValue(hValues.get(index++));
		}
	}
}
