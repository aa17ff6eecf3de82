/*
 * Live filtered view over another entity group that shows only entities whose paper-space flag
 * equals the solid flag: true selects paper space, false model space. An EntityCounter registered
 * as one of the view's own listeners keeps the count current, so size queries need no scan. Item
 * access re-filters the source into a fresh list on every call. Events from the source and from
 * each entity arrive through wrappers that reference the view's listener fields only weakly. Adds
 * go to the source after the entity's paper-space flag is set to match.
 */
package de.torrino.ac.database;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import unnamed.BoundingBox;
import unnamed.CollectionFilters;
import unnamed.CollectionUtil;
import unnamed.Predicate;
import unnamed.Transform3D;

public class EntityGroupView<T extends AcadEntity<?>>
      implements EntityGroup
{

   /**
    * solidFilter selects paper-space entities and nonSolidFilter model-space ones; both are
    * stateless and shared by all views.
    */
   private static final Predicate<AcadEntity<?>> solidFilter = new PaperSpaceFilter();

   private static final Predicate<AcadEntity<?>> nonSolidFilter = new ModelSpaceFilter();

   private final EntityGroup<T> source;
   final boolean solid;

   /**
    * Counts the entities currently in the view; it is seeded in the constructor, kept current as a
    * listener, and its total is the size.
    */
   private final EntityCounter entities;

   private final List<ObjectSetListener<? super T>> listeners = new LinkedList<ObjectSetListener<? super T>>();
   final PropertyChangeListener propertyListener = new EntityChangeListener(this);
   final ObjectSetListener<? super T> collectionListener;

   public EntityGroupView(EntityGroup<T> source, boolean solid)
   {
      this.source = source;
      this.solid = solid;
      this.entities = new EntityCounter();
      // Seeds the counter from the current matching entities before registering it, so only later
      // events update it.
      for (AcadEntity e: CollectionUtil.filter(source, solid ? solidFilter : nonSolidFilter)) {
         entities.increment(e);
      }
      addListener(entities);

      // Reads propertyListener, which field initialisers have already set before this body runs,
      // so the weak reference is not null.
      WeakChangeListener weakPropertyListener = new WeakChangeListener(this);
      collectionListener = new CollectionEntityListener(this, solid, weakPropertyListener);
      // Must follow the assignment of collectionListener, which the wrapper reads in its
      // constructor; if the two were swapped, the wrapper would hold null and remove itself on the
      // first event.
      source.addListener(new WeakCollectionListener(this));
      // Entities already in the source, matching or not, get the tile listener here; entities
      // added later get it from the collection listener.
      for (AcadEntity<?> e: source) {
         e.getPropertyChangeSupport().addPropertyChangeListener("ac.entity.tile", weakPropertyListener);
      }
   }

   private List<T> getFilteredEntities()
   {
      // Builds a new list of matching entities on each call, sized from the counter total, so
      // calling get(i) in a loop scans the source every time.
      return CollectionFilters.filterInto(new ArrayList<T>(entities.total()), source.iterator(), solid ? solidFilter : nonSolidFilter);
   }

   protected void fireAdded(T e)
   {
      // Iterates a copy, so a listener may add or remove listeners during the callback.
      for (ObjectSetListener<? super T> l: new ArrayList<ObjectSetListener<? super T>>(listeners)) {
         l.onAdded(this, e);
      }
   }

   protected void fireRemoved(T e)
   {
      for (ObjectSetListener<? super T> l: new ArrayList<ObjectSetListener<? super T>>(listeners)) {
         l.onRemoved(this, e);
      }
   }

   @Override
   public boolean add(AcadEntity e)
   {
      // Setting the flag first makes the entity pass this view's filter when the source reports
      // the addition.
      e.setPaperSpace(solid);
      return source.add(e);
   }

   @Override
   public boolean removeEntity(AcadEntity item)
   {
      // Delegates to the source without checking whether the entity matches this view.
      return source.removeEntity((T) item);
   }

   @Override
   public int size2()
   {
      return entities.total();
   }

   @Override
   public T get(int index)
   {
      // The index counts only matching entities, in source iteration order.
      return getFilteredEntities().get(index);
   }

   @Override
   public void applyTo(BoundingBox box, Transform3D transform, ReferenceLoadMode refLoadMode)
   {
      for (AcadEntity e: getFilteredEntities()) {
         e.drawWithMode(box, transform, refLoadMode);
      }
   }

   @Override
   public Collection<T> getReadOnlyItems()
   {
      return Collections.unmodifiableCollection(getFilteredEntities());
   }

   @Override
   public Collection<Node> getTallies(boolean recurse)
   {
      return EntityCounter.tallyList(entities, recurse);
   }

   @Override
   public Collection<Node> getTalliesFor(Document context, boolean recurse)
   {
      // Uses a new counter so the view's own counts are not changed, starting with multiplier 1.
      final EntityCounter tally = new EntityCounter();
      accumulateTallies(tally, context, 1);
      return EntityCounter.tallyList(tally, recurse);
   }

   @Override
   public void accumulateTallies(EntityCounter tally, Document context, int multiply)
   {
      // Adds this view's counts scaled by multiply, and descends into child groups only when a
      // context is given; with multiply 2 and part count 3, the children are counted 6 times.
      entities.addTo(tally, multiply);
      if (context != null) {
         for (AcadEntity e: getFilteredEntities()) {
            final EntityGroup eg = e.createChildrenNode();
            if (eg != null) {
               eg.accumulateTallies(tally, context, multiply * e.getPartCount());
            }
         }
      }
   }

   @Override
   public List<T> getItems()
   {
      return Collections.unmodifiableList(getFilteredEntities());
   }

   public void addEntity(T entity)
   {
      entity.setPaperSpace(solid);
      source.add(entity);
   }

   @Override
   public void addListener(ObjectSetListener l)
   {
      listeners.add(l);
   }

   @Override
   public boolean removeListener(ObjectSetListener l)
   {
      return listeners.remove(l);
   }

   @Override
   public Iterator<T> iterator()
   {
      return getFilteredEntities().iterator();
   }

   @Override
   public int size()
   {
      return entities.total();
   }

   @Override
   public boolean isEmpty()
   {
      return entities.total() == 0;
   }

   @Override
   public Document getContext()
   {
      return source.getContext();
   }

   @Override
   public ObjectLookup getEntityFactory()
   {
      return getContext().getSettingsView().getPropertyProvider();
   }

   @Override
   public void add(DbObject e)
   {
      addEntity((T)e);
   }
}
