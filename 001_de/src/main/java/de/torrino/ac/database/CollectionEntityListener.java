/*
 * Forwards membership changes of the source entity collection to an EntityGroupView. Only entities
 * whose paper-space flag equals the view's flag are passed on, but the tile property listener is
 * attached to or detached from every entity.
 */
package de.torrino.ac.database;

import java.beans.PropertyChangeListener;

class CollectionEntityListener
      implements ObjectSetListener<AcadEntity<?>>
{
   final EntityGroupView owner;
   final boolean solid;
   final PropertyChangeListener changeListener;

   CollectionEntityListener(EntityGroupView owner, boolean solid, PropertyChangeListener changeListener)
   {
      this.owner = owner;
      this.solid = solid;
      this.changeListener = changeListener;
   }

   @Override
   public void onAdded(ObjectSet<? extends AcadEntity<?>> event, AcadEntity<?> base)
   {
      if (base.isPaperSpace() == solid) {
         owner.fireAdded(base);
      }
      // Registered whatever the filter result, so a later 'ac.entity.tile' change on an entity
      // outside the view still reaches the view.
      base.getPropertyChangeSupport().addPropertyChangeListener("ac.entity.tile", changeListener);
   }

   @Override
   public void onRemoved(ObjectSet<? extends AcadEntity<?>> event, AcadEntity<?> base)
   {
      if (base.isPaperSpace() == solid) {
         owner.fireRemoved(base);
      }
      base.getPropertyChangeSupport().removePropertyChangeListener("ac.entity.tile", changeListener);

   }

   @Override
   public void onReplaced(ObjectSet<? extends AcadEntity<?>> event, AcadEntity<?> from, AcadEntity<?> to)
   {
      // A replacement is a removal of the old entity followed by an addition of the new one, and
      // each is filtered separately.
      onRemoved(event, from);
      onAdded(event, to);
   }

   @Override
   public Object getKey()
   {
      return owner;
   }
}
