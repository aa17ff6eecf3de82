package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.generics.function.Predicate1;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * A view on an entity set that contains only the entities of either model space or paper space.
 *
 * @param <T> the type of entity iterated
 */
public class AcEntitySetView<T extends AcEntity<?>> implements AcEntitySet<T> {
    // ======================================================= Members =======================================================
    private static final Predicate1<AcEntity<?>> IN_PAPER_SPACE = AcEntity::getTile;
    private static final Predicate1<AcEntity<?>> IN_MODEL_SPACE = e -> !e.getTile();

    /** This is the list of objects from which {@link #counter} was created and the size of this set calculated */
    @NotNull
    private final AcEntitySet<T> basicSet;
    /** {@code false} means: model space, {@code true} means: paper space */
    private final boolean paper;
    /** Counter for all entities */
    @NotNull
    private final AcEntityCounter counter;
    /** The listeners for object collection changes */
    @NotNull
    private final List<AcObjectCollectionListener<? super T>> listeners = new LinkedList<>();
    /** The internal weak referenced listener for following tile changes of entities */
    private final PropertyChangeListener tileListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A tile change that now equals this view's space arrives here as the entity joining
            // it, and the other value as leaving it; keep this pairing in step with the
            // objectAdded and objectRemoved checks below.
            if ((boolean) evt.getNewValue() != paper) {
                fireObjectRemoved((T) evt.getSource());
            } else {
                // The entity stays in basicSet, only its space changed.
                fireObjectAdded((T) evt.getSource());
            }
        }
    };
    /** The internal weak referenced listener for following changes of {@link #basicSet} */
    private final AcObjectCollectionListener<T> objectCollectionListener;

    // ======================================================= Constructors =======================================================

    /**
     * Create a new instance.
     *
     * @param basicSet the basic set containing the entities of all spaces
     * @param paper    {@code false} means: model space, {@code true} means: paper space
     */
    public AcEntitySetView(@NotNull AcEntitySet<T> basicSet, boolean paper) {
        this.basicSet = basicSet;

        this.paper = paper;
        // The counter is filled once from the current contents and then kept current as a listener
        // of this view, so size() does not rescan basicSet.
        this.counter = new AcEntityCounter();
        for (final AcEntity<?> e : Types.filter(basicSet, paper ? IN_PAPER_SPACE : IN_MODEL_SPACE)) {
            counter.add(e);
        }
        // Registered before any other listener can be added, so the counter is updated before
        // outside listeners see a change.
        addObjectCollectionListener(counter);

        // Add a weak-ref listener for tile changes to defer late listener removal
        final PropertyChangeListener weakRefListener = new PropertyChangeListener() {
            // Only a weak reference to tileListener is held, so entities listening for tile
            // changes do not keep this view reachable.
            final WeakReference<PropertyChangeListener> ref = new WeakReference<>(tileListener);

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                final PropertyChangeListener l = ref.get();
                // Once the view has been collected, this wrapper unregisters itself on the next
                // tile event of each entity instead of needing an explicit cleanup.
                if (l == null) {
                    ((AcEntity<?>)evt.getSource()).getPropertyChangeSupport()
                            .removePropertyChangeListener(this);
                } else {
                    l.propertyChange(evt);
                }
            }
        };

        for (final AcEntity<?> e : basicSet) {
            e.getPropertyChangeSupport().addPropertyChangeListener("ac.entity.tile", weakRefListener);
        }

        // On the base objects add a weak reference to OUR listener for being notified about adding/removing objects
        objectCollectionListener = new AcObjectCollectionListener<T>() {
            @Override
            public void objectAdded(@NotNull AcObjectSet<? extends T> source, @NotNull T entity) {
                // Only entities in this view's space are forwarded, but every added entity gets
                // the tile listener so it can be picked up later if it moves into this space.
                if (entity.getTile() == paper) {
                    fireObjectAdded(entity);
                }
                // Add the weak-ref listener for tile changes to defer late listener removal
                entity.getPropertyChangeSupport().addPropertyChangeListener("ac.entity.tile", weakRefListener);
            }

            @Override
            public void objectRemoved(@NotNull AcObjectSet<? extends T> source, @NotNull T entity) {
                if (entity.getTile() == paper) {
                    fireObjectRemoved(entity);
                }
                // Remove the weak-ref listener for tile changes to defer late listener removal
                entity.getPropertyChangeSupport().removePropertyChangeListener("ac.entity.tile", weakRefListener);
            }

            @Override
            public void objectReplaced(@NotNull AcObjectSet<? extends T> source, @NotNull T oldObj, @NotNull T newObj) {
                objectRemoved(source, oldObj);
                objectAdded(source, newObj);
            }

            @NotNull
            @Override
            public Object getMarker() {
                return AcEntitySetView.this;
            }
        };

        // basicSet holds only this wrapper, which reaches objectCollectionListener through a weak
        // reference, so the basic set does not keep this view reachable; the strong reference
        // lives in the view's own field.
        basicSet.addObjectCollectionListener(new AcObjectCollectionListener<T>() {
            final WeakReference<AcObjectCollectionListener<T>> ref = new WeakReference<>(objectCollectionListener);
            @Override
            public void objectAdded(@NotNull AcObjectSet<? extends T> source, @NotNull T entity) {
                final AcObjectCollectionListener<T> l = ref.get();
                // After the view is gone, the wrapper removes itself from the source the first
                // time it is notified.
                if (l == null) {
                    source.removeObjectCollectionListener(this);
                } else {
                    l.objectAdded(source, entity);
                }
            }

            @Override
            public void objectRemoved(@NotNull AcObjectSet<? extends T> source, @NotNull T entity) {
                final AcObjectCollectionListener<T> l = ref.get();
                if (l == null) {
                    source.removeObjectCollectionListener(this);
                } else {
                    l.objectRemoved(source, entity);
                }
            }

            @Override
            public void objectReplaced(@NotNull AcObjectSet<? extends T> source, @NotNull T oldObj, @NotNull T newObj) {
                // A replacement is handled as a removal of the old object followed by an addition
                // of the new one, so listeners never see a replaced event from this view.
                objectRemoved(source, oldObj);
                objectAdded(source, newObj);
            }

            @NotNull
            @Override
            public Object getMarker() {
                return AcEntitySetView.this;
            }
        });
    }

    // ======================================================= Methods =======================================================
    /**
     * Returns a list with all entities being in the chosen sub-space.
     * <p>
     * Don't use this method to find out whether there are any entities in the sub-space:
     * Get {@link #counter} and check the value of {@link AcEntityCounter#getTotalCount()}.
     *
     * @return the list of matching entities.
     */
    private List<T> getMatchingEntities() {
        // The list is presized to the counter's total, which should equal the number of matching
        // entities; it is rebuilt by filtering basicSet on every call.
        return Types.filter(new ArrayList<T>(counter.getTotalCount()), basicSet, paper ? IN_PAPER_SPACE : IN_MODEL_SPACE);
    }

    /**
     * All listeners are notified about an added entity.
     *
     * @param entity the added entity
     */
    protected void fireObjectAdded(@NotNull final T entity) {
        // A copy is iterated so listeners may add or remove listeners while being notified.
        for (final AcObjectCollectionListener<? super T> con : new ArrayList<>(listeners)) {
            con.objectAdded(this, entity);
        }
    }

    /**
     * All listeners are notified about a removed entity.
     *
     * @param entity the removed entity
     */
    protected void fireObjectRemoved(@NotNull final T entity) {
        for (final AcObjectCollectionListener<? super T> con : new ArrayList<>(listeners)) {
            con.objectRemoved(this, entity);
        }
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S param) {
        converter.convert(this, param);
    }

    @Override
    public boolean addEntity(@NotNull AcEntity<?> entity) {
        // The entity is moved into this view's space before it is handed to basicSet, so the add
        // is then reported through this view.
        entity.setTile(paper);
        return basicSet.addEntity(entity);
    }

    @Override
    public boolean removeEntity(@NotNull T entity) {
        // Removal goes to basicSet whatever space the entity is in.
        return basicSet.removeEntity(entity);
    }

    @Override
    public void addEntitySet(@NotNull AcEntitySet<? extends AcEntity<?>> entities) {
        for (AcEntity<?> entity : entities) {
            addEntity(entity);
        }
    }

    @Override
    public int getNrOfEntities() {
        return counter.getTotalCount();
    }

    @Override
    @NotNull
    public Iterator<String> getCollectedEntityTypes() {
        return counter.getEntityNamesIterator();
    }

    @Override
    public int getNumberOf(String entityType) {
        return counter.getCount(entityType);
    }

    @NotNull
    @Override
    public T getEntity(int index) {
        // Each call filters the whole basic set, so looping over indices costs the list's size for
        // every access.
        return getMatchingEntities().get(index);
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D target, @NotNull Transformation3D trafo, @NotNull RayBoundsHandling rayBoundsHandling, boolean addHarmlessObjects) {
        for (final AcEntity<?> entity : getMatchingEntities()) {
            entity.addBounds(target, trafo, rayBoundsHandling, addHarmlessObjects);
        }
    }

    @Override
    @NotNull
    public Collection<T> getEntities() {
        return Collections.unmodifiableCollection(getMatchingEntities());
    }

    @Override
    @NotNull
    public Collection<PropertyInfo> getFlatStatistics() {
        return AcEntityCounter.createStatistics(counter, true);
    }

    @Override
    @NotNull
    public Collection<PropertyInfo> getFlatStatistics(boolean translateGroupNames) {
        return AcEntityCounter.createStatistics(counter, translateGroupNames);
    }

    @NotNull
    @Override
    public Collection<PropertyInfo> getDeepStatistics(@NotNull Drawing drawing) {
        return getDeepStatistics(drawing, true);
    }

    @NotNull
    @Override
    public Collection<PropertyInfo> getDeepStatistics(@NotNull Drawing drawing, boolean translateGroupNames) {
        final AcEntityCounter counts = new AcEntityCounter();
        accumulateCounts(counts, drawing, 1);
        return AcEntityCounter.createStatistics(counts, translateGroupNames);
    }

    @Override
    public void accumulateCounts(@NotNull AcEntityCounter counter, @Nullable Drawing drawing) {
        accumulateCounts(counter, drawing, 1);
    }

    @Override
    public void accumulateCounts(@NotNull AcEntityCounter counter, @Nullable Drawing drawing, int multiplier) {
        // Counts from this view go to the given counter with the multiplier applied; sub entity
        // sets are only visited when a drawing is given, and each level multiplies in the entity's
        // usage count.
        this.counter.collectTo(counter, multiplier);
        if (drawing != null) {
            for (final AcEntity<?> entity : getMatchingEntities()) {
                AcEntitySet<?> subEntitySet = entity.getSubEntitySet();
                if (subEntitySet != null) {
                    subEntitySet.accumulateCounts(counter, drawing, multiplier * entity.getSubEntityUsageCount());
                }
            }
        }
    }

    @Override
    public void clear() {
        // Iterates a fresh filtered list, so removing objects from basicSet while looping does not
        // disturb the iteration.
        for (final AcEntity<?> e : getMatchingEntities()) {
            removeObject((T) e);
        }
    }

    @Override
    public void translate(double x, double y, double z) throws AcException {
        for (final AcEntity<?> entity : getMatchingEntities()) {
            entity.translate(x, y, z);
        }
    }

    @Override
    public void translate(double x, double y, double z, @Nullable Collection<AcEntity<?>> undoneEntitiesDestination) {
        // Entities that fail to translate are skipped and, when a destination is given, collected
        // there; the remaining entities are still translated.
        for (final AcEntity<?> entity : getMatchingEntities()) {
            try {
                entity.translate(x, y, z);
            } catch (AcException ignore) {
                if (undoneEntitiesDestination != null) {
                    undoneEntitiesDestination.add(entity);
                }
            }
        }
    }

    @Override
    @NotNull
    public List<T> getObjects() {
        return Collections.unmodifiableList(getMatchingEntities());
    }

    @Override
    public void addObject(@NotNull T object) {
        object.setTile(paper);
        basicSet.addObject(object);
    }

    @Override
    public boolean removeObject(@NotNull T object) {
        return basicSet.removeObject(object);
    }

    @Override
    public void addObjectCollectionListener(@NotNull AcObjectCollectionListener<? super T> listener) {
        listeners.add(listener);
    }

    @Override
    public boolean removeObjectCollectionListener(@NotNull final AcObjectCollectionListener<? super T> listener) {
        return listeners.remove(listener);
    }

    @Override
    public boolean removeObjectCollectionListenerByMarker(@NotNull final Object marker) {
        boolean removed = false;
        // A list iterator is used so matching listeners can be removed while walking the list;
        // every listener with an equal marker is removed, not only the first.
        for (final ListIterator<AcObjectCollectionListener<? super T>> iter = listeners.listIterator(); iter.hasNext(); ) {
            final AcObjectCollectionListener<? super T> listener = iter.next();
            if (marker.equals(listener.getMarker())) {
                iter.remove();
                removed = true;
            }
        }
        return removed;
    }

    @Override
    @NotNull
    public Iterator<T> iterator() {
        return getMatchingEntities().iterator();
    }

    @Override
    public int size() {
        return counter.getTotalCount();
    }

    @Override
    public boolean isEmpty() {
        return counter.getTotalCount() == 0;
    }

    @Override
    public void addAll(@NotNull Iterable<? extends T> list) {
        for (final T o : list) {
            addObject(o);
        }
    }

    @Override
    public void orderHandles() {
        AcObjectCollection.orderHandles(getMatchingEntities());
    }

    @NotNull
    @Override
    public Drawing getDrawing() {
        return basicSet.getDrawing();
    }

    @NotNull
    @Override
    public EntityFactory getEntityFactory() {
        return getDrawing().getSettings().getObjectFactory();
    }
}
