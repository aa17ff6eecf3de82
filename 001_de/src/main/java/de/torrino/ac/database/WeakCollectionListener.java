/*
 * Collection listener registered on the source group that forwards add and remove events to the
 * view's collectionListener through a weak reference. When the referent has been collected, the
 * next event removes this wrapper from the collection that sent it.
 */
package de.torrino.ac.database;

import java.lang.ref.WeakReference;

class WeakCollectionListener
      implements ObjectSetListener<AcadEntity<?>>
{
   final WeakReference<ObjectSetListener<?>> listenerRef;

   final EntityGroupView owner;

   @SuppressWarnings("unchecked")
   WeakCollectionListener(EntityGroupView owner)
   {
      this.owner = owner;
      // Must be built after collectionListener is assigned, or the reference would be null from
      // the start.
      this.listenerRef = new WeakReference<ObjectSetListener<?>>(owner.collectionListener);
   }

   @Override
   public void onAdded(ObjectSet<? extends AcadEntity<?>> event, AcadEntity<?> base)
   {
      final ObjectSetListener<AcadEntity<?>> l = (ObjectSetListener<AcadEntity<?>>) listenerRef.get();
      if (l == null) {
         event.removeListener(this);
      } else {
         l.onAdded(event, base);
      }
   }

   @Override
   public void onRemoved(ObjectSet<? extends AcadEntity<?>> event, AcadEntity<?> base)
   {
      final ObjectSetListener<AcadEntity<?>> l = (ObjectSetListener<AcadEntity<?>>) listenerRef.get();
      if (l == null) {
         event.removeListener(this);
      } else {
         l.onRemoved(event, base);
      }
   }

   @Override
   public void onReplaced(ObjectSet<? extends AcadEntity<?>> event, AcadEntity<?> from, AcadEntity<?> to)
   {
      // Replacement is split into a removal and then an addition, and each checks the reference
      // again.
      onRemoved(event, from);
      onAdded(event, to);
   }

   @Override
   public Object getKey()
   {
      // Returns the view, the same key that CollectionEntityListener reports.
      return owner;
   }
}
