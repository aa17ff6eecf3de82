package de.torrino.ac.database;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class EntityChangeListener
      implements PropertyChangeListener
{
   final EntityGroupView owner;

   EntityChangeListener(EntityGroupView owner)
   {
      this.owner = owner;
   }

   @Override
   public void propertyChange(PropertyChangeEvent evt)
   {
      // The new value must be a Boolean; when it differs from this collection's flag the entity is
      // reported removed, otherwise it is reported added; it stays in the source either way.
      if (((Boolean)evt.getNewValue()).booleanValue() != owner.solid) {
         owner.fireRemoved((AcadEntity<?>)evt.getSource());
      } else {
         owner.fireAdded((AcadEntity<?>)evt.getSource());
      }
   }
}
